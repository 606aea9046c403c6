/*
 * Records a short video with the camera2 API and MediaRecorder, then hands the recording's key and
 * length back to the calling activity. The activity locks the screen to portrait and checks
 * camera, audio and, below Android Q, storage permissions. Only once they are granted does it
 * install the capture fragment, passing along whether it was opened from chat. The fragment opens
 * one camera, builds a single capture session that feeds both the preview texture and the
 * recorder's input surface, and starts or stops the recorder from the record button. A one-permit
 * semaphore orders opening against closing, and a background handler thread carries session
 * callbacks and repeating requests.
 */
package com.velbetro.sayhi;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CameraMetadata;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.MediaRecorder;
import android.media.ThumbnailUtils;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Size;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.velbetro.sayhi.vip.AutoFitTextureView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

public class VideoCaptureApi21Activity extends AppCompatActivity {
    /**
     * Permissions checked in onCreate; a missing storage permission is not requested on Android Q
     * and later.
     */
    private final String[] permissions = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO};

    /**
     * Read from the "chrl.dt" intent extra and forwarded to the fragment under "key_from_chat".
     */
    private boolean fromChat = false;


    /**
     * Static, so it outlives any one fragment: setUpMediaRecorder overwrites it with a fresh file
     * key every time the recorder is prepared, and the send button returns it as the result.
     */
    private static String savedName ="";

    /**
     * Gives the rest of the package the key of the most recently prepared recording.
     */
    static String getSavedName() {
        return savedName;
    }

    static void setSavedName(String n) {
        savedName = n;
    }

    @Override
    protected final void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Keeps the display awake for as long as the capture screen is shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // A failure to lock the orientation is swallowed so the screen still opens.
        try {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } catch (Exception ignored) {

        }
        Intent i = getIntent();
        fromChat = i.getBooleanExtra("chrl.dt", false);
        i5.ViewHelper.setContentLayout(this, R.layout.zvideo_capture_activity21);
        common.utils.AppUtils.setTranslucentStatus(this, false);

        // Clear the translucent status bar flag
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);



        // check permissions
        List<String> needRequest = new ArrayList<>(permissions.length);
        // Collects every permission not yet granted, skipping storage on Q and later.
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                if (TextUtils.equals(permission, Manifest.permission.WRITE_EXTERNAL_STORAGE) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    continue;
                }
                needRequest.add(permission);
            }
        }
        // If anything is missing, the fragment is installed later from onRequestPermissionsResult
        // under request code 100; otherwise it is installed right away.
        if (!needRequest.isEmpty()) {
            String[] remaining = new String[needRequest.size()];
            for (int i1 = 0; i1 < needRequest.size(); i1++) {
                remaining[i1] = needRequest.get(i1);
            }
            ActivityCompat.requestPermissions(this, remaining, 100);
        } else {
            // The fragment reads the chat flag back from its arguments in onViewCreated.
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            Fragment fragment = new VideoCaptureFragment();
            Bundle args = new Bundle();
            args.putBoolean("key_from_chat", fromChat);
            fragment.setArguments(args);
            transaction.replace(R.id.container, fragment, null);
            transaction.commit();
        }
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions,
                                                 int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Every returned entry must be granted; a single denial finishes the activity without
        // installing the fragment.
        if (requestCode == 100) {
            for (int i : grantResults) {
                if (i != PackageManager.PERMISSION_GRANTED) {
                    finish();
                    return;
                }
            }
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            Fragment fragment = new VideoCaptureFragment();
            Bundle args = new Bundle();
            args.putBoolean("key_from_chat", fromChat);
            fragment.setArguments(args);
            transaction.replace(R.id.container, fragment, null);
            // commitAllowingStateLoss avoids the exception that commit() throws when this result
            // arrives after the activity's state was already saved.
            transaction.commitAllowingStateLoss();
        }
    }

    /**
     * Owns the camera device, capture session, recorder, background thread and all recording UI.
     * It alternates between a live preview and a review of the last finished recording, shown as a
     * thumbnail.
     */
    public static class VideoCaptureFragment extends Fragment implements View.OnClickListener {

        /**
         * Opens the camera once the texture appears, unless a recorded thumbnail is being
         * reviewed; a size change only re-applies the preview transform.
         */
        private TextureView.SurfaceTextureListener surfaceListener = new TextureView.SurfaceTextureListener() {
            @Override
            public final void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
                if (thumbnailView == null || thumbnailView.getVisibility() != View.VISIBLE) {
                    openCamera(width, height);
                }
            }

            @Override
            public final void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
                configureTransform(width, height);
            }

            @Override
            public final boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
                // Returning true lets the TextureView release the SurfaceTexture itself.
                return true;
            }

            @Override
            public final void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
            }

        };
        /**
         * Set in onOpened and cleared by closeCamera, onDisconnected and onError; null means no
         * device is open, and createPreviewSession and startPreview then do nothing.
         */
        private CameraDevice cameraDevice;
        /**
         * Built by createPreviewSession with both the preview and recorder surfaces as targets,
         * and reused by startPreview for the repeating request.
         */
        private CaptureRequest.Builder requestBuilder;
        /**
         * Recorder output size; its aspect ratio also steers the preview size chosen in
         * openCamera.
         */
        private Size videoSize;
        /**
         * A new recorder is created on each openCamera and set to null in closeCamera, so every
         * recording needs the camera opened again.
         */
        private MediaRecorder mediaRecorder;

        private AutoFitTextureView textureView;
        private ImageView thumbnailView;
        private ImageButton deleteButton, recordButton, sendButton;
        private boolean recording;
        private boolean canSwitchCamera = false;
        private TextView recordingTimeView;
        private boolean fromChat = false;
        private LayerDrawable thumbnailDrawable = null;
        /**
         * currentVideoFile is the file the prepared recorder writes to; stopRecording moves it
         * into lastVideoFile, the finished recording that can be viewed, saved or sent.
         */
        private File currentVideoFile = null, lastVideoFile = null;
        private CameraCaptureSession captureSession;
        /**
         * Recreated in onResume and resetState and stopped in onPause and resetState; the capture
         * session is created with its handler.
         */
        private HandlerThread backgroundThread;
        private Handler backgroundHandler;
        private Size previewSize;
        /**
         * Maps display rotation to the recorder's orientation hint in degrees, for example
         * ROTATION_0 to 90.
         */
        private static final SparseIntArray ORIENTATIONS = new SparseIntArray();

        static {
            ORIENTATIONS.append(Surface.ROTATION_0, 90);
            ORIENTATIONS.append(Surface.ROTATION_90, 0);
            ORIENTATIONS.append(Surface.ROTATION_180, 270);
            ORIENTATIONS.append(Surface.ROTATION_270, 180);
        }

        /**
         * Seconds counted by timerRunnable; it is returned as the duration and must be positive
         * before a recording can be viewed or saved.
         */
        private int recordSeconds = 0;

        /**
         * True once openCamera has handed the open request to the camera manager, and false again
         * after closeCamera; it blocks a second open.
         */
        private boolean cameraOpened = false;
        /**
         * Ticks once a second on the fragment's view. It increments the counter and refreshes the
         * label, and keeps rescheduling only while recording and while the view exists.
         */
        private final Runnable timerRunnable = new Runnable() {
            @Override
            public final void run() {
                recordSeconds++;
                if (recordingTimeView != null) {
                    recordingTimeView.setText(common.utils.AppUtils.formatDuration(recordSeconds));
                }
                if (recording) {
                    // Recording ends on its own at the 60th tick: onClick(recordButton) goes to
                    // stopRecording because recording is still true, so a clip lasts about 60
                    // seconds at most.
                    if (recordSeconds == 60) {
                        onClick(recordButton);
                    } else {
                        View v = getView();
                        if (v != null) {
                            v.postDelayed(this, 1000);
                        }
                    }
                }

            }
        };


        /**
         * Used by delete and by the camera switch. It closes the camera without finalizing the
         * recorder, clears the review UI, optionally flips the lens, deletes both files, then
         * restarts the thread and reopens the camera.
         */
        private void resetState(boolean swithCamera) {
            closeCamera(false);
            stopBackgroundThread();

            thumbnailView.setVisibility(View.GONE);
            recordingTimeView.setVisibility(View.GONE);
            deleteButton.setVisibility(View.GONE);
            sendButton.setVisibility(View.GONE);
            if (swithCamera) {
                useFrontCamera = !useFrontCamera;
            }

            if (lastVideoFile != null) {
                lastVideoFile.delete();
                lastVideoFile = null;
            }

            if (currentVideoFile != null) {
                currentVideoFile.delete();
                currentVideoFile = null;
            }

            // The thread must exist before openCamera, because the capture session created after
            // the device opens posts to backgroundHandler.
            backgroundThread = new HandlerThread("CameraBackground");
            backgroundThread.start();
            backgroundHandler = new Handler(backgroundThread.getLooper());
            // A ready texture is opened at once; otherwise surfaceListener opens the camera when
            // the texture becomes available.
            if (textureView.isAvailable()) {
                openCamera(textureView.getWidth(), textureView.getHeight());
            } else {
                textureView.setSurfaceTextureListener(surfaceListener);
            }
        }


        /**
         * Only the positive button deletes both files and finishes the activity; any other button
         * leaves everything as it was.
         */
        public static void onExitConfirmed(VideoCaptureFragment f, int which) {
            if (which == DialogInterface.BUTTON_POSITIVE) {
                if (f.currentVideoFile != null) {
                    f.currentVideoFile.delete();
                }
                if (f.lastVideoFile != null) {
                    f.lastVideoFile.delete();
                }
                f.requireActivity().finish();
            }
        }


        /**
         * Passes false, so a second failure shows an error message instead of scheduling yet
         * another retry.
         */
        public static void startRecordingSafely(VideoCaptureFragment f) {
            f.startRecording(false);
        }


        /**
         * Stores the configured session that startPreview sends its repeating request to.
         */
        static void setCaptureSession(VideoCaptureFragment f, CameraCaptureSession session) {
            f.captureSession = session;
        }


        @Override
        public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return inflater.inflate(R.layout.zvideo_capture_fragment21, container, false);
        }

        @Override
        public final void onViewCreated(View view, Bundle savedInstanceState) {
            textureView = view.findViewById(R.id.camera_view);
            thumbnailView = view.findViewById(R.id.iv);
            thumbnailView.setOnClickListener(this);
            recordingTimeView = view.findViewById(R.id.tv_recording);
            deleteButton = view.findViewById(R.id.bt_delete);
            deleteButton.setOnClickListener(this);
            recordButton = view.findViewById(R.id.bt_record);
            recordButton.setOnClickListener(this);
            sendButton = view.findViewById(R.id.bt_send);
            sendButton.setOnClickListener(this);
            // Switching is offered only when the device reports more than one camera; an access
            // error leaves it off.
            final CameraManager cameraManager = (CameraManager) getActivity().getSystemService(Context.CAMERA_SERVICE);
            try {
                if (cameraManager.getCameraIdList().length > 1) {
                    canSwitchCamera = true;
                }
            } catch (CameraAccessException e) {
                e.printStackTrace();
            }
            Bundle b = getArguments();
            if (b != null && b.containsKey("key_from_chat")) {
                fromChat = b.getBoolean("key_from_chat");
            }
            // Opting in to the options menu and then invalidating it makes onCreateOptionsMenu run
            // with the flags set above.
            setHasOptionsMenu(true);


            getActivity().invalidateOptionsMenu();

            // Tied to the view's lifecycle. When confirmDiscard shows its dialog, back is
            // consumed; otherwise the activity finishes straight away.
            requireActivity().getOnBackPressedDispatcher().addCallback(getViewLifecycleOwner(), new androidx.activity.OnBackPressedCallback(true) {
                @Override
                public void handleOnBackPressed() {
                    if (!confirmDiscard()) {
                        getActivity().finish();
                    }
                }
            });
        }

        @Override
        public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
            // While recording, nothing is inflated, so switch and save are both absent.
            if (recording) {
                return;
            }
            inflater.inflate(R.menu.video_capture, menu);
            i5.ViewHelper.styleMenu(menu);
            // Switch needs several cameras and no recording under review; save needs a finished
            // recording of at least one second.
            menu.findItem(R.id.action_switch).setVisible(canSwitchCamera && thumbnailView.getVisibility() != View.VISIBLE);
            menu.findItem(R.id.action_save).setVisible(lastVideoFile != null && !recording && recordSeconds > 0);
        }

        @Override
        public final boolean onOptionsItemSelected(MenuItem item) {

            int id = item.getItemId();

            if (id == android.R.id.home) {
                common.utils.NavigationUtils.navigateUp(getActivity());
                return true;
            }
            if (id == R.id.action_switch) {
                // Ignored while recording. Otherwise resetState(true) flips the lens and discards
                // any recorded files.
                if (canSwitchCamera && !recording) {
                    resetState(true);
                }
                return true;
            }

            // The menu shows save only when lastVideoFile is set, so it is not null here; a file
            // missing on disk shows an error instead.
            if (id == R.id.action_save) {
                if (!lastVideoFile.exists()) {
                    common.utils.AppUtils.showMessage(R.string.error_invalid, getActivity());
                    return true;
                }
                String fn = ProtocolParser.buildFileKey(getActivity());
                fn += ".mp4";
                common.utils.MediaUtils.saveVideoFile(getActivity(), new FileSaveCallback(this, 9), lastVideoFile, fn, true);
                return true;
            }

            return false;
        }


        /**
         * Receives camera open results on the thread that called openCamera. Each callback returns
         * the permit openCamera took.
         */
        private CameraDevice.StateCallback cameraStateCallback = new CameraDevice.StateCallback() {
            @Override
            public final void onOpened(CameraDevice device) {
                // The session step is caught on its own so that the permit release and transform
                // below still run if it throws IllegalStateException.
                try {
                    cameraDevice = device;
                    createPreviewSession();
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
                try {
                    cameraLock.release();
                    if (textureView != null) {
                        configureTransform(textureView.getWidth(),
                                textureView.getHeight());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public final void onDisconnected(CameraDevice device) {
                cameraLock.release();
                device.close();
                cameraDevice = null;
            }

            // An unrecoverable camera error closes the device and ends the whole activity.
            @Override
            public final void onError(CameraDevice device, int error) {
                cameraLock.release();
                device.close();
                cameraDevice = null;
                final Activity a = getActivity();
                if (a != null) {
                    a.finish();
                }
            }

        };


        /**
         * Returns quietly when the device, the texture or the preview size is not ready yet. It
         * prepares the recorder, sizes the texture buffer to the preview, and builds a
         * record-template request aimed at both surfaces. The session result then arrives at
         * CaptureSessionCallback on the background handler.
         */
        private void createPreviewSession() {
            if (cameraDevice == null || !textureView.isAvailable()
                    || previewSize == null) {
                return;
            }
            try {
                // The recorder must be prepared first, because MediaRecorder only provides its
                // input surface after prepare().
                setUpMediaRecorder();
                SurfaceTexture texture = textureView.getSurfaceTexture();
                // Makes the camera produce preview frames at previewSize rather than at the view's
                // own size.
                texture.setDefaultBufferSize(previewSize.getWidth(), previewSize.getHeight());
                requestBuilder = cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_RECORD);
                List<Surface> allSurfaces = new ArrayList<>();
                Surface previewSurface = new Surface(texture);
                allSurfaces.add(previewSurface);
                requestBuilder.addTarget(previewSurface);

                // Both surfaces belong to the one session, so the same repeating request feeds the
                // preview and the recorder; frames are written only after mediaRecorder.start().
                Surface tempSurface = mediaRecorder.getSurface();
                allSurfaces.add(tempSurface);
                requestBuilder.addTarget(tempSurface);
                cameraDevice.createCaptureSession(allSurfaces, new CaptureSessionCallback(this),
                        backgroundHandler);
            } catch (CameraAccessException | IOException e) {
                e.printStackTrace();
            }
        }


        /**
         * Requires the session stored through setCaptureSession and the builder made by
         * createPreviewSession. It sends a repeating auto-mode request with no result callback on
         * the background handler, and logs the error if the session has already been closed.
         */
        static void startPreview(VideoCaptureFragment f) {
            if (null == f.cameraDevice) {
                return;
            }
            try {
                f.requestBuilder.set(CaptureRequest.CONTROL_MODE, CameraMetadata.CONTROL_MODE_AUTO);

                f.captureSession.setRepeatingRequest(f.requestBuilder.build(),
                        null, f.backgroundHandler);
            } catch (CameraAccessException e) {
                e.printStackTrace();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }


        /**
         * Takes, in the order the device lists them, the first 4:3 size no wider than 1080. With
         * integer math, 960x720 passes because 720*4/3 = 960, while 1440x1080 fails on width. If
         * none match, the last listed size is used.
         */
        private static Size chooseVideoSize(Size[] choices) {
            for (Size size : choices) {
                if (size.getWidth() == size.getHeight() * 4 / 3 && size.getWidth() <= 1080) {
                    return size;
                }
            }
            return choices[choices.length - 1];
        }


        /**
         * Keeps sizes whose height equals width*h/w for the video's ratio. Among those at least as
         * large as the view, it returns the smallest area; otherwise the largest of the ratio;
         * otherwise the first choice. Example: ratio 960x720, view 800x600, choices 1280x960 and
         * 640x480 gives 1280x960.
         */
        private static Size chooseOptimalSize(Size[] choices, int width, int height, Size aspectRatio) {
            List<Size> bigEnough = new ArrayList<>();
            int w = aspectRatio.getWidth();
            int h = aspectRatio.getHeight();
            for (Size size : choices) {
                if (size.getHeight() == size.getWidth() * h / w &&
                        size.getWidth() >= width && size.getHeight() >= height) {
                    bigEnough.add(size);
                }
            }
            if (bigEnough.size() > 0) {
                return Collections.min(bigEnough, new AreaComparator());
            }
            for (Size option : choices) {
                if (option.getHeight() == option.getWidth() * h / w) {
                    bigEnough.add(option);
                }
            }
            if (bigEnough.size() > 0) {
                return Collections.max(bigEnough, new AreaComparator());
            }
            return choices[0];

        }

        /**
         * A recording in progress is finalized and kept as the last video. Otherwise the camera is
         * closed and the thread is stopped before the base call.
         */
        @Override
        public final void onPause() {
            if (recording) {
                stopRecording();
            } else {
                closeCamera(false);
                // A prepared file that never became the finished recording is deleted; the
                // identity check keeps a finished one.
                if (currentVideoFile != null && currentVideoFile != lastVideoFile) {
                    currentVideoFile.delete();
                    currentVideoFile = null;
                }
            }
            stopBackgroundThread();
            super.onPause();
        }

        @Override
        public final void onResume() {
            super.onResume();
            backgroundThread = new HandlerThread("CameraBackground");
            backgroundThread.start();
            backgroundHandler = new Handler(backgroundThread.getLooper());
            // When the screen is turned off and turned back on, the SurfaceTexture is already
            // available, and "onSurfaceTextureAvailable" will not be called. In that case, we can open
            // a camera right now.
            if (textureView.isAvailable()) {
                // While a finished recording is under review, the camera stays closed; delete or
                // switch reopens it through resetState.
                if (thumbnailView.getVisibility() != View.VISIBLE) {
                    openCamera(textureView.getWidth(), textureView.getHeight());
                }
            } else {
                textureView.setSurfaceTextureListener(surfaceListener);
            }
        }


        /**
         * With h true the recorder is stopped first, which finalizes the output file, as
         * stopRecording needs. With false the recorder is only reset and released, as when
         * discarding. Waiting on cameraLock blocks while an open is still pending.
         */
        private void closeCamera(boolean h) {
            try {
                cameraLock.acquire();
                if (cameraDevice != null) {
                    cameraDevice.close();
                    cameraDevice = null;
                }
                if (mediaRecorder != null) {
                    if (h) {
                        try {
                            // MediaRecorder.stop throws when nothing valid was recorded; the catch
                            // lets reset and release still run.
                            mediaRecorder.stop();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }

                    try {
                        mediaRecorder.reset();
                    } catch (Exception ex2) {
                        ex2.printStackTrace();
                    }
                    try {
                        mediaRecorder.release();
                    } catch (Exception ex2) {
                        ex2.printStackTrace();
                    }

                    // Cleared so the next openCamera creates a fresh recorder.
                    mediaRecorder = null;
                }
                cameraOpened = false;

            } catch (InterruptedException e) {
                throw new RuntimeException("Interrupted while trying to lock camera closing.");
            } finally {
                cameraLock.release();
            }

        }

        /**
         * One permit: openCamera takes it and a state callback returns it, while closeCamera takes
         * it and gives it back in its finally block.
         */
        private final Semaphore cameraLock = new Semaphore(1);


        /**
         * Only display rotations 90 and 270 (values 1 and 3) get a transform. The buffer rectangle
         * swaps width and height, the view is mapped onto it, scaled to fill, and rotated by
         * 90*(rotation-2), which is -90 for rotation 1 and 90 for rotation 3. Other rotations
         * apply the identity matrix.
         */
        private void configureTransform(int viewWidth, int viewHeight) {
            Activity a = getActivity();
            if (null == textureView || null == previewSize || a == null) {
                return;
            }
            int rotation = a.getWindowManager().getDefaultDisplay().getRotation();
            Matrix matrix = new Matrix();
            RectF viewRect = new RectF(0, 0, viewWidth, viewHeight);
            RectF bufferRect = new RectF(0, 0, previewSize.getHeight(), previewSize.getWidth());
            float centerX = viewRect.centerX();
            float centerY = viewRect.centerY();
            if (1 == rotation || 3 == rotation) {
                bufferRect.offset(centerX - bufferRect.centerX(), centerY - bufferRect.centerY());
                matrix.setRectToRect(viewRect, bufferRect, Matrix.ScaleToFit.FILL);
                float scale = Math.max(
                        (float) viewHeight / previewSize.getHeight(),
                        (float) viewWidth / previewSize.getWidth());
                matrix.postScale(scale, scale, centerX, centerY);
                matrix.postRotate(90 * (rotation - 2), centerX, centerY);
            }
            textureView.setTransform(matrix);
        }


        /**
         * Returns the first camera id whose lens faces the requested way, or null when none does.
         */
        private static String findCameraId(CameraManager manager, boolean useFront)
                throws CameraAccessException {
            for (String cameraId : manager.getCameraIdList()) {
                CameraCharacteristics characteristics
                        = manager.getCameraCharacteristics(cameraId);
                Integer facing = characteristics.get(CameraCharacteristics.LENS_FACING);
                if (facing == CameraCharacteristics.LENS_FACING_FRONT && useFront) {
                    return cameraId;
                }
                if (facing == CameraCharacteristics.LENS_FACING_BACK && !useFront) {
                    return cameraId;
                }
            }
            return null;
        }


        /**
         * Does nothing if already opened or if the activity is gone or finishing. It picks the
         * lens and sizes, sets the view's aspect ratio and transform, creates the recorder, and
         * asks the manager to open the device. The rest of the setup continues in
         * cameraStateCallback.
         */
        private void openCamera(int width, int height) {
            if (cameraOpened) {
                return;
            }
            Activity a = getActivity();
            if (a == null || a.isFinishing()) {
                return;
            }


            final CameraManager manager = (CameraManager) a.getSystemService(Context.CAMERA_SERVICE);

            try {
                // The permit taken here is given back by cameraStateCallback (onOpened,
                // onDisconnected or onError), or by the catches below when the open fails. Until
                // then, closeCamera blocks, so a device cannot be closed while it is still opening.
                if (!cameraLock.tryAcquire(2500, TimeUnit.MILLISECONDS)) {

                    throw new RuntimeException("Time out waiting to lock camera opening.");
                }

                // A null id takes the CameraAccessException path, which shows a message and
                // finishes the activity.
                String cameraId = findCameraId(manager, useFrontCamera);
                if (cameraId == null) {
                    throw new CameraAccessException(CameraAccessException.CAMERA_ERROR, "");
                }
                CameraCharacteristics characteristics
                        = manager.getCameraCharacteristics(cameraId);
                StreamConfigurationMap map = characteristics.get(
                        CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
                // The video size is chosen first, because the preview size has to match its aspect
                // ratio.
                videoSize = chooseVideoSize(map.getOutputSizes(MediaRecorder.class));
                previewSize = chooseOptimalSize(map.getOutputSizes(SurfaceTexture.class),
                        width, height, videoSize);


                // In portrait the ratio is set height:width, so a 1280x960 preview gives the view
                // a 960:1280 shape.
                int orientation = getResources().getConfiguration().orientation;
                if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    textureView.setAspectRatio(previewSize.getWidth(), previewSize.getHeight());
                } else {
                    textureView.setAspectRatio(previewSize.getHeight(), previewSize.getWidth());
                }
                configureTransform(width, height);
                // Created here but prepared only in createPreviewSession, once the device is open.
                mediaRecorder = new MediaRecorder();


                // A null handler delivers the state callbacks on the calling thread's looper.
                manager.openCamera(cameraId, cameraStateCallback, null);
                cameraOpened = true;
            } catch (CameraAccessException e) {
                cameraLock.release();
                common.utils.AppUtils.showTextMessage(a, "Cannot access the camera.");
                a.finish();
            } catch (NullPointerException e) {
                cameraLock.release();
                String error = getString(R.string.error_invalid);
                ErrorDialogFragment dialogFragment = new ErrorDialogFragment();
                Bundle args = new Bundle();
                args.putString("message", error);
                dialogFragment.setArguments(args);
                dialogFragment.show(getChildFragmentManager(), "VideoCaptureDialog");
            } catch (InterruptedException e) {
                throw new RuntimeException("Interrupted while trying to lock camera opening.");
            } catch (SecurityException e) {
                cameraLock.release();
                common.utils.AppUtils.showTextMessage(a, "Cannot access the camera.");
                a.finish();
            }
        }


        /**
         * Expects a "message" string in its arguments, as openCamera supplies. The OK button is
         * wired to ActivityDialogListener.
         */
        public static class ErrorDialogFragment extends DialogFragment {

            public static final int DEFAULT_VALUE = 0;

            @Override
            public Dialog onCreateDialog(Bundle savedInstanceState) {
                final Activity activity = getActivity();
                return new AlertDialog.Builder(activity)
                        .setMessage(requireArguments().getString("message"))
                        .setPositiveButton(android.R.string.ok, new ActivityDialogListener(activity, 3))
                        .create();
            }
        }


        /**
         * Calls run in the order MediaRecorder requires: reset, sources, output format, then file,
         * encoder settings, orientation, and prepare last. A failure to claim the microphone is
         * logged and setup goes on.
         */
        private void setUpMediaRecorder() throws IOException {
            Activity acty = getActivity();
            if (acty == null) {
                return;
            }
            mediaRecorder.reset();

            try {
                mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            } catch (RuntimeException ex) {
                ex.printStackTrace();
            }

            mediaRecorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
            mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            // A new key is built and published to savedName on every prepare, even when the clip
            // is later discarded.
            String fn = ProtocolParser.buildFileKey(acty);
            savedName = fn;

            File file;
            // For chat, the name is the text after the first underscore plus "_v", so "a_b"
            // becomes "b_v" and "ab" becomes "ab_v". Otherwise the key is used unchanged, both
            // inside AppConfig.recDir.
            if (fromChat) {
                String rl = null;
                int index = fn.indexOf('_');
                if (index != -1) {
                    rl = fn.substring(index+1) + "_v";
                } else {
                    rl = fn + "_v";
                }

                file = new File(AppConfig.recDir + rl);
            }else{
                file = new File(AppConfig.recDir + fn);
            }
            currentVideoFile = file;
            mediaRecorder.setOutputFile(file.getAbsolutePath());
            // Fixed at 1 Mbit/s and 30 fps, at the size chosen in openCamera.
            mediaRecorder.setVideoEncodingBitRate(1000000);
            mediaRecorder.setVideoFrameRate(30);
            mediaRecorder.setVideoSize(videoSize.getWidth(), videoSize.getHeight());

            mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
            mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);

            int rotation = acty.getWindowManager().getDefaultDisplay().getRotation();

            // The front camera adds 180 degrees. For example, ROTATION_0 gives 90 for the back
            // lens and 270 for the front.
            int or = ORIENTATIONS.get(rotation);
            if (useFrontCamera) {
                or += 180;
            }

            // A total of 360, as with ROTATION_270 on the front lens (180+180), is not passed to
            // the recorder, which then keeps its default hint.
            if (or != 360) {
                mediaRecorder.setOrientationHint(or);
            }

            mediaRecorder.prepare();
        }


        public static final int DEFAULT_ROTATION = 0;


        /**
         * Starts on the back lens and is flipped only by resetState(true); findCameraId and the
         * orientation hint read it.
         */
        private boolean useFrontCamera = false;


        /**
         * Compares two Sizes by their areas.
         */

        static final class AreaComparator implements Comparator<Size> {
            @Override
            public int compare(Size lhs, Size rhs) {
                // We cast here to ensure the multiplications won't overflow
                return Long.signum((long) lhs.getWidth() * lhs.getHeight() -
                        (long) rhs.getWidth() * rhs.getHeight());
            }

        }

        /**
         * Starts the recorder that createPreviewSession already prepared. It switches the UI to
         * recording, zeroes the counter, deletes the previous finished clip and starts the
         * one-second timer. On failure, remedy true posts a retry after 200 ms; false shows an
         * error message.
         */
        private void startRecording(boolean remedy) {
            try {
                mediaRecorder.start();
                recordButton.setImageResource(R.drawable.capture_video_pause);
                deleteButton.setVisibility(View.GONE);
                sendButton.setVisibility(View.GONE);
                recordingTimeView.setText("0:00");
                recordingTimeView.setVisibility(View.VISIBLE);
                thumbnailView.setVisibility(View.GONE);
                recording = true;
                getActivity().invalidateOptionsMenu();
                recordSeconds = 0;
                // A new recording replaces the previous finished one, so that file is deleted
                // here.
                if (lastVideoFile != null) {
                    lastVideoFile.delete();
                    lastVideoFile = null;
                }
                View v = getView();
                if (v != null) {
                    v.postDelayed(timerRunnable, 1000);
                }

            } catch (Exception e) {
                e.printStackTrace();
                if (remedy) {
                    View v = getView();
                    if (v != null) {
                        v.postDelayed(new FragmentRunnable(this, 11), 200);
                    }
                } else {
                    common.utils.AppUtils.showErrorMessage(R.string.error_try_later, getActivity());
                }
            }
        }


        /**
         * quitSafely lets already-queued messages finish, and join waits for the thread to end.
         * The fields are cleared only after a successful join.
         */
        private void stopBackgroundThread() {
            if (backgroundThread == null) {
                return;
            }
            backgroundThread.quitSafely();
            try {
                backgroundThread.join();
                backgroundThread = null;
                backgroundHandler = null;
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

        }


        /**
         * Finalizes the file by closing the camera with the recorder stopped, promotes the file to
         * lastVideoFile, and shows its thumbnail under a play-button layer. The camera stays
         * closed during review.
         */
        private void stopRecording() {
            closeCamera(true);
            recording = false;
            recordButton.setImageResource(R.drawable.capture_video_recording);
            deleteButton.setVisibility(View.VISIBLE);
            sendButton.setVisibility(View.VISIBLE);
            lastVideoFile = currentVideoFile;
            currentVideoFile = null;
            Bitmap b = ThumbnailUtils.createVideoThumbnail(lastVideoFile.getAbsolutePath(), MediaStore.Video.Thumbnails.MINI_KIND);
            Resources res = getResources();

            Drawable[] layers = new Drawable[2];
            Drawable dr = new BitmapDrawable(res, b);

            layers[0] = dr;

            // play button overlay
            dr = i5.DeviceInfo.getDrawable(R.drawable.zvideo_play_btn_small, getActivity());
            layers[1] = dr;

            LayerDrawable f = new LayerDrawable(layers);
            thumbnailView.setBackground(f);

            thumbnailView.setVisibility(View.VISIBLE);
            // Below Android O, the previous thumbnail's bitmap is recycled before its drawable is
            // replaced.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                if (thumbnailDrawable != null) {
                    b = ((BitmapDrawable) thumbnailDrawable.getDrawable(0)).getBitmap();
                    if (b != null) {
                        b.recycle();
                    }

                }
            }
            thumbnailDrawable = f;
            // Rebuilds the menu so that save and switch reflect the review state.
            getActivity().invalidateOptionsMenu();


        }


        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // Opens the player only for a finished recording of at least one second, passing
                // its file name and duration.
                case R.id.iv -> {
                    if (lastVideoFile != null && !recording && recordSeconds > 0) {
                        Activity activity = getActivity();
                        Intent intent = new Intent(activity, VideoViewActivity.class);
                        intent.putExtra("chrl.dt3", lastVideoFile.getName());
                        intent.putExtra("chrl.dt4", recordSeconds);
                        activity.startActivity(intent);
                    }
                }

                // Deletes both files and reopens the same lens.
                case R.id.bt_delete -> {
                    resetState(false);
                    getActivity().invalidateOptionsMenu();
                }

                case R.id.bt_save -> {
                    String fn = ProtocolParser.buildFileKey(getActivity());
                    fn += ".mp4";
                    common.utils.MediaUtils.saveVideoFile(getActivity(), new EmailCheckCallback(this, 5), lastVideoFile, fn, true);
                }
                // Returns the key and duration as the result and finishes; the recorded file
                // itself is kept.
                case R.id.bt_send -> {
                    Intent i = new Intent();
                    i.putExtra("chrl.dt", savedName);
                    i.putExtra("chrl.dt2", recordSeconds);
                    getActivity().setResult(Activity.RESULT_OK, i);
                    getActivity().finish();
                }
                // Toggles recording. When the camera is not open, the open is started or deferred
                // to the texture listener before startRecording(true) runs, and its retry covers a
                // recorder that is not ready yet.
                case R.id.bt_record -> {
                    if (recording) {
                        stopRecording();
                    } else {
                        if (!cameraOpened) {
                            if (textureView.isAvailable()) {
                                openCamera(textureView.getWidth(), textureView.getHeight());
                            } else {
                                textureView.setSurfaceTextureListener(surfaceListener);
                            }
                        }
                        startRecording(true);
                    }
                }
                default -> {
                }
            }
        }

        /**
         * Returns true and shows a confirmation dialog when a finished recording exists and
         * recording has stopped. The back callback then leaves the activity open; false lets it
         * finish.
         */
        public boolean confirmDiscard() {
            if (!recording && lastVideoFile != null) {
                app.dialog.DialogFactory.showAlertDialog(getActivity(), R.string.notice, R.string.msg_cancel_video,
                        new ConfirmClickListener(this, 2));
                return true;
            } else {
                return false;
            }
        }


    }

}
