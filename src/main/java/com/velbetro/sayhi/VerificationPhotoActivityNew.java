/*
 * Runs a camera-based liveness check before a photo verification upload. The activity makes sure
 * the camera permission is granted, asking for it when it is missing, and then places
 * EyeBlinkFragment in the content container. The fragment opens a camera and turns each preview
 * frame into a small rotated bitmap. It watches face-detector output for a face or a blink. When
 * one is seen it stops capturing and hands the fragment and the frame to a background task. The
 * static helpers write two bitmaps to JPEG cache files, upload them and map the result code to a
 * message, and build the instruction or result dialog with an optional animation.
 */
package com.velbetro.sayhi;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.media.FaceDetector;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.airbnb.lottie.LottieDrawable;
import com.melrabex.chatroulette.request.ApiRequest;
import com.melrabex.chatroulette.request.VerificationUploadRequest;
import com.velbetro.sayhi.vip.AutoFitSurfaceView;

import common.customview.CustomAlertBuilder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.Objects;

/**
 * The permission check in onCreate must pass before any camera work starts, because the fragment
 * is only added by startBlinkFragment.
 */
public class VerificationPhotoActivityNew extends AppCompatActivity {

    /**
     * uploadVerificationPhotos treats a getJSONResult value equal to this as success.
     */
    public static final int NO_RESULT = 0;
    public VerificationPhotoActivityNew() {
        super();
    }
    /**
     * The activity finishes whenever the permission is refused, so the fragment is never shown
     * without camera access.
     */
    public static void onCameraPermissionResult(VerificationPhotoActivityNew act,
                                                String perm,Boolean granted){
        if(granted){
            act.startBlinkFragment();
        }else {
            // After a refusal, a false rationale means the system will not ask again, so a toast
            // explains why the screen closes.
            if(!ActivityCompat.shouldShowRequestPermissionRationale(act,perm)){
                common.utils.AppUtils.showToast(R.string.err_camera_forbidden,act);
            }
            act.finish();
        }
    }

    /**
     * Both bitmaps are recycled once they are compressed, so callers must not use them afterwards.
     * The request's result is handled here, and every outcome goes to the UI through
     * runOnUiThread, so this method can be called from a worker thread.
     */
    public static void uploadVerificationPhotos(VerificationPhotoActivityNew act,Bitmap b1,Bitmap b2,Activity a){
        try{
            // The file names are fixed, so each call overwrites the previous pair in the external
            // cache directory.
            File f1 = new File(act.getExternalCacheDir(), "verify1");
            FileOutputStream fos1 = new FileOutputStream(f1);
            b1.compress(Bitmap.CompressFormat.JPEG, 80, fos1);
            fos1.close();
            b1.recycle();

            File f2 = new File(act.getExternalCacheDir(), "verify2");
            FileOutputStream fos2 = new FileOutputStream(f2);
            b2.compress(Bitmap.CompressFormat.JPEG, 80, fos2);
            fos2.close();
            b2.recycle();
            final ApiRequest req = new VerificationUploadRequest(f1, f2);
            // getJSONResult runs on the calling thread and returns the result code checked below.
            final int res= req.getJSONResult();
            f1.delete();
            f2.delete();
            // On success the "ut" value of the response is stored, falling back to 0 when it is
            // absent or cannot be read.
            if(res == NO_RESULT){
                long ut = 0;
                try {
                    ut = req.response.optLong("ut", 0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                ConnectionState.verifiedUntil = ut;
                act.runOnUiThread(new tasks.MessageRunnable(act, R.string.avatar_verified, 2));
            }else if(res == 296||res == 297){
                a.getSharedPreferences("srxRmt", Context.MODE_PRIVATE).edit().putLong("UvTs", System.currentTimeMillis())
                        .apply();
                act.runOnUiThread(new tasks.MessageRunnable(act, R.string.take_photo_finish, 2));
            }else{
                act.runOnUiThread(new tasks.MessageRunnable(act, R.string.error_invalid, 2));
            }
        }catch (Exception e) {
            e.printStackTrace();
            act.runOnUiThread(new tasks.MessageRunnable(act,R.string.error_invalid,2));
        }
    }

    /**
     * With needImage, the stub is inflated into a square image that is sized to the smaller of
     * 220dp and the shorter screen side. For example, at density 2 on a 720x1280 screen that is
     * min(440, 720) = 440px. The Lottie composition loads asynchronously, and its listener
     * receives the drawable that is already set on the view.
     */
    public static void showVerificationDialog(Activity a,String title,String msg,
                                              DialogInterface dlg,boolean needImage){
        final CustomAlertBuilder adb=new CustomAlertBuilder(0,a);
        adb.reset();
        adb.setIcon(R.drawable.img_edit_big);
        if(needImage){
            adb.useCustomView();
            final ImageView iv=(ImageView)((ViewStub)adb.getContentView().findViewById(R.id.stub_image_view))
                    .inflate();

            final ViewGroup.LayoutParams lp=iv.getLayoutParams();

            final int[] dm=common.utils.DensityUtils.getScreenSize(a);
            lp.height=lp.width=Math.min(common.utils.DensityUtils.dpToPx(220,a),Math.min(dm[0],dm[1]));

            iv.setLayoutParams(lp);
            final LottieDrawable lottie=new LottieDrawable();
            iv.setImageDrawable(lottie);
            com.airbnb.lottie.LottieCompositionFactory.fromRawRes(
                    a,R.raw.photo_verification).addListener(new AnimationLoadListener(lottie));
        }
        adb.setTitle(title);
        adb.setMessage(msg);
        final androidx.appcompat.app.AlertDialog updateDialog=adb.create();
        // The two result messages (take_photo_finish, avatar_verified) get an OK button, and any
        // other message gets the start prompt. The strings are compared by content, so the text
        // passed in must match the resource text exactly.
        final int r_id= !msg.equals(a.getString(R.string.take_photo_finish))
                && !msg.equals(a.getString(R.string.avatar_verified))
                ? R.string.tutor_click_to_start
                : R.string.ok;
        // The positive button goes on the created dialog, because the listener needs that dialog.
        updateDialog.setButton(android.content.DialogInterface.BUTTON_POSITIVE, a.getString(r_id),
                new OkClickListener(updateDialog,dlg));
        // dlg is handed to both the button and the cancel listeners, so the caller's
        // DialogInterface decides what happens next.
        updateDialog.setOnCancelListener(new CancelListener(dlg, 0));
        updateDialog.show();
    }
    /**
     * registerForActivityResult is called inside onCreate, before the activity is started, which
     * the Activity Result API requires.
     */
    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(ContextCompat.checkSelfPermission(this,
                (Manifest.permission.CAMERA))==PackageManager.PERMISSION_GRANTED){
            startBlinkFragment();
        }else {
            androidx.activity.result.contract.ActivityResultContracts.RequestPermission permReq=
                    new androidx.activity.result.contract.ActivityResultContracts.RequestPermission();
            registerForActivityResult(permReq,
                    new PermissionResultCallback(this)).launch(Manifest.permission.CAMERA);
        }
    }

    /**
     * The null check keeps a second fragment from stacking on top. That can happen when this is
     * called again or when the fragment manager restores the fragment after a recreation. The
     * "sVn" timestamp in the "rxs" preferences is written only when a new fragment is actually
     * added.
     */
    void startBlinkFragment(){
        if(getSupportFragmentManager().findFragmentById(android.R.id.content)==null){
            getSharedPreferences("rxs", Context.MODE_PRIVATE).edit().putLong("sVn", System.currentTimeMillis()).apply();
            FragmentTransaction transaction= getSupportFragmentManager().beginTransaction();
            transaction.replace(android.R.id.content,new EyeBlinkFragment(),
                    "EyeBlinkDetector");
            transaction.commit();
        }
    }

    /**
     * The fragment owns the camera between onViewCreated/onResume and onPause/onDestroyView.
     * Frames reach processPreviewFrame through onPreviewFrame, one at a time.
     */
    public static class EyeBlinkFragment extends Fragment
            implements SurfaceHolder.Callback,Camera.PreviewCallback{
        public static final int UNUSED_FLAG = 0;
        // camera stuff
        private Camera camera;
        private SurfaceView previewSurfaceView;
        private boolean previewSurfaceViewReady;
        private int screenRotation;

        /**
         * This holds the display orientation in degrees computed in openCameraAndSetup.
         * processPreviewFrame rotates each frame by its negative.
         */
        private int displayOriention;
        // blinkDetector stuff
        private com.google.android.gms.vision.face.FaceDetector blinkDetector;
        /**
         * These hold the previous frame's left and right eye-open probabilities. -1 means no
         * measured frame yet, so the first measurement cannot count as a blink.
         */
        private double lastEyeX=-1;
        private double lastEyeY=-1;

        /**
         * This value is also the time limit for retrying Camera.open in openCameraAndSetup.
         */
        private static final int MAX_BLINKS_TIME_MILLS = 5000;
        /**
         * This is the single callback buffer given to the camera. It is cleared on release so that
         * onResume allocates and adds a fresh one for the next camera.
         */
        private byte[] mPreviewBuffer;
        /**
         * This is the preview size requested from the camera. It is replaced by the first
         * supported size when 640x480 is rejected.
         */
        int previewWidth=640;
        int previewHeight=480;
        private int mCameraId = 0;
        protected boolean camera_on=true;

        /**
         * True from onViewCreated until a frame is handed off or memory runs out. While false,
         * processPreviewFrame ignores frames.
         */
        private boolean capturing_flag = false;
        /**
         * The previous processed frame, owned by this fragment and recycled whenever a newer frame
         * replaces it.
         */
        private Bitmap mBitmap = null;
        private boolean frameBusy=false;
        /**
         * The android.media detector, used only when the Play Services detector is not
         * operational. It is created lazily with the first frame's size.
         */
        private FaceDetector faceDetector=null;

        public EyeBlinkFragment() {
            super();
        }
        /**
         * Bitmap.copy returns a new bitmap, so each original is recycled only when the copy is a
         * different object. A null mBitmap or lastFrame throws here, and the exception is only
         * printed, so nothing is posted.
         */
        public static void sendPreviewToUi(EyeBlinkFragment f,Bitmap lastFrame) {
            try {
                final Bitmap f1 = f.mBitmap.copy(Bitmap.Config.RGB_565,true);
                if(f1!= f.mBitmap) f.mBitmap.recycle();
                final Bitmap f2 = lastFrame.copy(Bitmap.Config.RGB_565,true);
                if(f2 != lastFrame) lastFrame.recycle();
                if(f.getActivity()!=null){
                    f.getActivity().runOnUiThread(new UiUpdateRunnable(3,f,f1,f2));
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        private void processPreviewFrame(byte[] data, Camera camera) {
            if (!capturing_flag) return;
            final Camera.Parameters params=camera.getParameters();
            final int previewW = params.getPreviewSize().width;
            final int previewH = params.getPreviewSize().height;
            // The NV21 data is JPEG-encoded at quality 50 and decoded back. The result is scaled
            // to a fixed 400x300 without keeping the aspect ratio, so a 640x480 preview keeps 4:3
            // but other sizes are stretched.
            final YuvImage yuvImage = new YuvImage(data, params.getPreviewFormat(),
                    previewW, previewH, null);

            final ByteArrayOutputStream ba = new ByteArrayOutputStream();
            yuvImage.compressToJpeg(new Rect(0, 0, previewW, previewH), 50, ba);
            final byte[] rawImage = ba.toByteArray();
            Bitmap bm= BitmapFactory.decodeByteArray(rawImage, 0, rawImage.length);
            // select desired pictureSize
            Bitmap scaled=Bitmap.createScaledBitmap(bm, 400, 300, false);
            if(bm!= scaled) bm.recycle();
            // For example, with displayOriention 90 the frame is rotated by -90 degrees, and the
            // filtered rotation turns the 400x300 bitmap into 300x400.
            float angle=-displayOriention;

            Matrix matrix = new Matrix();
            matrix.postRotate(angle);
            final Bitmap frameBitmap = Bitmap.createBitmap(scaled, 0, 0, scaled.getWidth(), scaled.getHeight(), matrix, true);
            if(scaled!= frameBitmap) scaled.recycle();

            // Without the Play Services detector, the first frame is only stored. Later frames go
            // through android.media.FaceDetector, which needs RGB_565, hence the copy. All frames
            // share the same size, so the lazily built detector's dimensions stay valid.
            final boolean isInit=blinkDetector.isOperational();
            if (!isInit) {
                if(mBitmap ==null) mBitmap = frameBitmap;
                else {
                    Bitmap frameCopy =frameBitmap.copy(Bitmap.Config.RGB_565,true);
                    int faceNum = 0;
                    if(faceDetector ==null)faceDetector =new FaceDetector(frameCopy.getWidth(),frameCopy.getHeight(),1);

                    FaceDetector.Face[] faceArray=new FaceDetector.Face[2];
                    faceNum = faceDetector.findFaces(frameCopy, faceArray);
                    frameCopy.recycle();
                    // A single face with confidence above 0.3 ends capturing. mBitmap still holds
                    // the previous frame, so the task can reach both frames.
                    if(faceNum>0 && faceArray[0].confidence()>0.3f){
                        //face found with enough confidence
                        capturing_flag = false;
                        AppConfig.executor.execute(new FailureTask(12,this,frameBitmap));
                    }
                    else{
                        // no confident face yet, keep capturing
                        mBitmap.recycle();
                        mBitmap=frameBitmap;
                    }
                }
            } else {
                // The Play Services detector is built with classifications enabled, which is what
                // gives the eye-open probabilities read below.
                com.google.android.gms.vision.Frame.Builder builder=new com.google.android.gms.vision.Frame.Builder();
                builder.setBitmap(frameBitmap);
                final com.google.android.gms.vision.Frame frame=builder.build();
                final SparseArray<com.google.android.gms.vision.face.Face> sparseArray=blinkDetector.detect(frame);
                sparseArray.size();
                if (sparseArray.size() != 0) {
                    final com.google.android.gms.vision.face.Face face = sparseArray.valueAt(0);
                    final float left_eye_open = face.getIsLeftEyeOpenProbability();
                    final float right_eye_open = face.getIsRightEyeOpenProbability();

                    // The detector reports -1 when a probability could not be computed, so such
                    // frames leave the previous eye state untouched.
                    if (left_eye_open!=-1 && right_eye_open!=-1) {
                        // A blink is an eye above 0.9 in the previous frame and an eye below 0.6
                        // now. For example, previous 0.95/0.92 and now 0.40/0.85 counts as a
                        // blink. The new values are stored either way, so the next comparison uses
                        // this frame.
                        if(lastEyeX >0.9|| lastEyeY >0.9  ){
                            // eyes were open in the previous frame
                            boolean blinkHappened=false;
                            if(left_eye_open <0.6||right_eye_open<0.6){
                                blinkHappened = true;

                            }
                            lastEyeX = left_eye_open;
                            lastEyeY = right_eye_open;
                            if(blinkHappened){
                                // real person capture face
                                if(mBitmap !=null){
                                    capturing_flag = false;
                                    AppConfig.executor.execute(new FailureTask(12,this,frameBitmap));
                                    return;
                                }
                            }
                        } else{
                            lastEyeX = left_eye_open;
                            lastEyeY = right_eye_open;
                        }
                    }

                }

                // Every frame that does not end capturing becomes the new mBitmap, and the one it
                // replaces is recycled.
                if(mBitmap !=null) mBitmap.recycle();
                mBitmap = frameBitmap;
            }
        }
        /**
         * If attaching the surface fails, the preview is not started, and the next surfaceCreated
         * or onResume call tries again.
         */
        private void startPreviewDisplay(SurfaceHolder holder) {
            if (camera_on) {
                try {
                    camera.setPreviewDisplay(holder);
                } catch (IOException e) {
                    e.printStackTrace();
                    return;
                }

                try {
                    camera.startPreview();
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * Uses the first front-facing camera. If that one fails to open, it throws without
         * trying the others. With no front camera it falls back to id 0. mCameraId records the
         * chosen id for the orientation lookups.
         */
        private Camera openFrontCamera(){
            Camera cam=null;
            final Camera.CameraInfo cameraInfo=new Camera.CameraInfo();
            final int count=Camera.getNumberOfCameras();
            for(int i=0;i<count;i++){
                Camera.getCameraInfo(i,cameraInfo);
                if(cameraInfo.facing==Camera.CameraInfo.CAMERA_FACING_FRONT){
                    try{
                        mCameraId =i;
                        cam=Camera.open(i);
                    }catch (RuntimeException runtimeException){
                        throw runtimeException;
                    }
                    return cam;
                }
            }
            //front not found, use the first camera
            if(count>0){
                try {
                    mCameraId = 0;
                    cam = Camera.open(0);
                }catch (RuntimeException runtimeException){
                    throw runtimeException;
                }
            }
            return cam;
        }
        /**
         * Only acts when no camera is open. It runs on the thread that calls onViewCreated or
         * onResume, so it can block that thread for up to MAX_BLINKS_TIME_MILLS while it retries
         * every 50ms on RuntimeException, such as a busy camera.
         */
        private void openCameraAndSetup() {
            final boolean cameraOn = camera_on;
            if (cameraOn && camera == null) {

                screenRotation=requireActivity().getWindowManager().getDefaultDisplay().getRotation();

                final long begin=System.currentTimeMillis();

                // retry opening the camera for a limited time
                Camera cam = null;
                int timeout = MAX_BLINKS_TIME_MILLS;
                do {
                    try {
                        cam = openFrontCamera();
                        break;
                    } catch (RuntimeException e) {
                        try {
                            Thread.sleep(50);
                        } catch (InterruptedException e1) {
                            e1.printStackTrace();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Any other exception ends the loop after one attempt, because the loop
                        // condition then fails.
                        timeout = 0;
                    }
                } while (System.currentTimeMillis() - begin < timeout);

                // A null camera leaves the fragment without a preview, and onResume returns early
                // on the same check.
                camera = cam;
                if (camera == null) {
                    return;
                }

                final int rotation =screenRotation;
                Camera.CameraInfo ci=new Camera.CameraInfo();
                Camera.getCameraInfo(mCameraId, ci);
                int degrees = 0;
                switch (rotation) {
                    case Surface.ROTATION_0:
                        degrees = 0;
                        break;
                    case Surface.ROTATION_90:
                        degrees = 90;
                        break;
                    case Surface.ROTATION_180:
                        degrees = 180;
                        break;
                    case Surface.ROTATION_270:
                        degrees = 270;
                        break;
                }

                // For example, a front camera with orientation 270 on a ROTATION_0 screen gives
                // (270+0)%360 = 270, then (360-270)%360 = 90. A back camera with orientation 90 on
                // a ROTATION_90 screen gives (90-90+360)%360 = 0.
                int result;
                if (ci.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                    result = (ci.orientation + degrees) % 360;
                    result = (360 - result) % 360;  // compensate the mirror
                } else {  // back-facing
                    result = (ci.orientation - degrees + 360) % 360;
                }
                camera.setDisplayOrientation(result);
                displayOriention=result;


                final Camera.Parameters parameters = camera.getParameters();

                Camera.Size setSize=null;
                List<Camera.Size> previewSizes=parameters.getSupportedPreviewSizes();


                if(previewSizes!=null){
                    for(Camera.Size size:previewSizes){
                        if(size.width==640&&size.height==480){
                            setSize=size;
                            break;
                        }
                    }
                    if(setSize==null) {
                        //640x480 not found
                        setSize = previewSizes.get(0);
                        setSize.width = previewWidth;
                        setSize.height = previewHeight;
                    }
                }
                // The preview size actually requested is previewWidth x previewHeight in NV21. If
                // the camera rejects it, the first supported size is used instead and copied into
                // the fields, so the buffer size and aspect ratio follow the real size.
                try {
                    parameters.setPreviewSize(previewWidth, previewHeight);
                    parameters.setPreviewFormat(ImageFormat.NV21);
                    camera.setParameters(parameters);
                } catch (RuntimeException e1) {
                    try {
                        setSize=camera.getParameters().getSupportedPreviewSizes().get(0);
                        previewWidth=setSize.width;
                        previewHeight=setSize.height;
                        parameters.setPreviewSize(previewWidth, previewHeight);
                        parameters.setPreviewFormat(ImageFormat.NV21);
                        camera.setParameters(parameters);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // compute the sizes according to the aspect ratio
                int rotatedWidth = previewWidth;
                int rotatedHeight = previewHeight;
                Camera.CameraInfo info = new Camera.CameraInfo();
                Camera.getCameraInfo(mCameraId, info);
                switch (screenRotation) {
                    case Surface.ROTATION_0:
                    case Surface.ROTATION_180:
                        if (info.orientation == 90 || info.orientation == 270) {
                            rotatedWidth = previewHeight;
                            rotatedHeight = previewWidth;
                        }
                        break;
                    case Surface.ROTATION_90:
                    case Surface.ROTATION_270:
                        if (info.orientation == 0 || info.orientation == 180) {
                            rotatedWidth = previewHeight;
                            rotatedHeight = previewWidth;
                        }
                        break;
                }
                ((AutoFitSurfaceView) previewSurfaceView).setAspectRatio(rotatedWidth,rotatedHeight);
            } else if (cameraOn) {
                if (camera != null) {
                    Objects.toString(camera);
                }
            }
        }

        @Override
        public final void onCreate(Bundle savedInstanceState) {

            super.onCreate(savedInstanceState);

        }
        @Override
        public final View onCreateView(LayoutInflater inflater,
                                       ViewGroup container, Bundle savedInstanceState) {
            return inflater.inflate(R.layout.zverification_photo_fragment,container,false);
        }
        /**
         * The steps run in this order: stop the preview, detach the surface, clear the callback,
         * release. After this, camera is null, which is what lets openCameraAndSetup open it
         * again.
         */
        public final void releaseCamera(){
            if(camera!=null){
                try {
                    camera.stopPreview();
                    camera.setPreviewDisplay(null);
                }catch (IOException e){

                } catch (Exception e) {
                    e.printStackTrace();
                }
                camera.setPreviewCallback(null);
                camera.release();
                mPreviewBuffer = null;
                camera = null;
            }
        }
        /**
         * The Play Services detector is released here, and onViewCreated builds a new one for each
         * new view.
         */
        @Override
        public final void onDestroyView() {
            if(camera!=null) releaseCamera();
            mPreviewBuffer=null;
            if(blinkDetector!=null) blinkDetector.release();
            super.onDestroyView();
        }
        /**
         * The camera is released on every pause, and onResume reopens it through
         * openCameraAndSetup.
         */
        @Override
        public final void onPause() {
            super.onPause();
            releaseCamera();
        }
        /**
         * onViewCreated runs before this, so previewSurfaceView is set and, on the first resume,
         * the camera is usually already open.
         */
        @Override
        public final void onResume() {
            super.onResume();
            final SurfaceHolder holder=previewSurfaceView.getHolder();
            if(camera==null) {
                openCameraAndSetup();
            }
            if(camera_on){
                if(camera==null) return;

                if(mPreviewBuffer==null){
                    int previewFormat = camera.getParameters().getPreviewFormat();
                    // NV21 has 12 bits per pixel, and 12/8 truncates to 1. At 640x480 the buffer
                    // is 640*480*1*3 = 921600 bytes, which covers the 460800 bytes of one NV21
                    // frame.
                    int bpp = ImageFormat.getBitsPerPixel(previewFormat);
                    int bytesPerPixel = bpp / 8;
                    mPreviewBuffer = new byte[previewWidth * previewHeight * bytesPerPixel
                            * 3];
                    camera.addCallbackBuffer(mPreviewBuffer);

                }
            }

            holder.addCallback(this);
            holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
            if (camera_on) {

                // Frames only arrive in buffers added with addCallbackBuffer. With one buffer, the
                // next frame waits until onPreviewFrame hands the buffer back.
                camera.setPreviewCallbackWithBuffer(this);

            }
            // When the surface already exists, as when resuming after a pause, the preview starts
            // here. Otherwise surfaceCreated starts it.
            if (previewSurfaceViewReady) {
                startPreviewDisplay(holder);
            }

        }
        /**
         * Camera callbacks arrive on the looper of the thread that opened the camera. frameBusy
         * drops any frame delivered while one is still being processed. After an OutOfMemoryError
         * the buffer is not handed back and capturing stops, so no further frames are processed.
         */
        @Override
        public final void onPreviewFrame(byte[] data, Camera camera) {
            if(data==null) return;
            if(frameBusy) return;
            frameBusy =true;

            try {
                processPreviewFrame(data, camera);
                if(camera!=null) camera.addCallbackBuffer(data);

            }catch (OutOfMemoryError e){
                capturing_flag = false;
            }

            frameBusy =false;
        }
        @Override
        public final void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        }
        /**
         * The ready flag is only set when a camera is open or not wanted, so onResume is left to
         * start the preview once the camera exists.
         */
        @Override
        public final void surfaceCreated(SurfaceHolder holder) {

            if (camera == null&&camera_on) {

                return;
            }else{
                this.previewSurfaceViewReady=true;
                startPreviewDisplay(holder);

            }

        }
        /**
         * Clearing the ready flag makes onResume wait for the next surfaceCreated instead of
         * binding a destroyed surface.
         */
        @Override
        public final void surfaceDestroyed(SurfaceHolder holder) {

            if(camera!=null){
                try{
                    camera.stopPreview();
                }catch(Exception e ){
                    e.printStackTrace();
                }


            }
            this.previewSurfaceViewReady = false;
        }
        /**
         * A new detector is built for each view. It tracks one prominent face in fast mode.
         * Capturing is enabled before the camera opens, so the first delivered frame is already
         * processed.
         */
        @Override
        public final void onViewCreated(View view, Bundle savedInstanceState) {
            common.utils.AppUtils.showToast(R.string.verify_please_blink,requireActivity());
            if(blinkDetector!=null){
                blinkDetector.release();
            }
            com.google.android.gms.vision.face.FaceDetector.Builder builder=
                    new com.google.android.gms.vision.face.FaceDetector.Builder(requireContext());
            // eye-open probabilities need the classifications; one tracked, prominent face
            builder.setTrackingEnabled(true);
            builder.setClassificationType(com.google.android.gms.vision.face.FaceDetector.ALL_CLASSIFICATIONS);
            builder.setProminentFaceOnly(true);
            builder.setMode(com.google.android.gms.vision.face.FaceDetector.FAST_MODE);
            blinkDetector=builder.build();
            capturing_flag=true;
            previewSurfaceView=requireView().findViewById(R.id.camera_view);
            openCameraAndSetup();

        }
    }
    /**
     * An indeterminate spinner dialog with the verify_avatar title.
     */
    public static class ProgressDialogFragment extends DialogFragment {
        public static final int UNUSED_FLAG = 0;
        public ProgressDialogFragment() {
            super();
        }

        @Override
        public final Dialog onCreateDialog(Bundle savedInstanceState) {
            ProgressDialog dialog = new ProgressDialog(requireActivity(),getTheme());
            dialog.setTitle(getString(R.string.verify_avatar));
            dialog.setMessage(getString(R.string.please_wait));
            dialog.setIndeterminate(true);
            dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            return dialog;
        }
    }
}
