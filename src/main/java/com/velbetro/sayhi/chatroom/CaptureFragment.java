package com.velbetro.sayhi.chatroom;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.velbetro.sayhi.AppConfig;
import com.velbetro.sayhi.R;
import com.velbetro.sayhi.TrackingInstant;

import java.io.File;
import java.util.Locale;

import common.utils.AppUtils;

/**
 * A show's camera: a preview and the record button. The first tap records a clip into the cache
 * folder, the second (or the time limit) stops it and hands the clip to ShowUploadConfigureActivity
 * (name, seconds, width and height as shown); once that screen has uploaded the show, the creation
 * screen closes with its result. How the camera is driven is the subclass's: LegacyCaptureFragment
 * below Android N, Camera2CaptureFragment from N on.
 */
public abstract class CaptureFragment extends Fragment implements View.OnClickListener {

    /** Where the capture stands; ShowCreateActivityCompat asks before leaving once it left CAMERA_PREVIEW. */
    public enum CaptureMode { CAMERA_PREVIEW, RECORDING, RECORDED }

    /** The longest clip a show takes. */
    private static final int MAX_SECONDS = 30;

    public CaptureMode mode = CaptureMode.CAMERA_PREVIEW;
    protected TextureView preview;
    protected MediaRecorder recorder;
    /** The recorder's frame size (the sensor's landscape) and how far the clip turns to be upright. */
    protected int videoWidth = 640, videoHeight = 480, rotation = 90;
    protected final Handler handler = new Handler(Looper.getMainLooper());
    private TextView timeView;
    private File clip;
    private long startedAt;
    private ActivityResultLauncher<Intent> configure;

    private final Runnable ticker = new Runnable() {
        @Override
        public void run() {
            final long s = (SystemClock.elapsedRealtime() - startedAt) / 1000;
            timeView.setText(String.format(Locale.ENGLISH, "%02d:%02d", s / 60, s % 60));
            handler.postDelayed(this, 1000);
        }
    };

    /** Tells the subclass when the preview's surface comes (startPreview) and goes (previewDestroyed). */
    private final TextureView.SurfaceTextureListener textureListener = new TextureView.SurfaceTextureListener() {
        @Override
        public void onSurfaceTextureAvailable(@NonNull SurfaceTexture texture, int width, int height) {
            startPreview();
        }

        @Override
        public void onSurfaceTextureSizeChanged(@NonNull SurfaceTexture texture, int width, int height) {
        }

        @Override
        public boolean onSurfaceTextureDestroyed(@NonNull SurfaceTexture texture) {
            previewDestroyed();
            return true;
        }

        @Override
        public void onSurfaceTextureUpdated(@NonNull SurfaceTexture texture) {
        }
    };

    /** Opens the camera and shows its preview once the preview's surface is there. */
    protected abstract void openCamera();

    protected abstract void closeCamera();

    /** Shows the open camera's frames on the preview's surface, where both are there. */
    protected abstract void startPreview();

    /** The preview's surface is gone; what was made of it goes too. */
    protected void previewDestroyed() {
    }

    /** Whether a tap on record can start now (the camera is open). */
    protected abstract boolean cameraReady();

    /** Gives the recorder its video source (and camera), between the audio source and the format. */
    protected abstract void setVideoSource(MediaRecorder recorder);

    /** Starts feeding the prepared recorder; recordingStarted() follows once frames flow. */
    protected abstract void beginCapture(MediaRecorder recorder);

    /** Stops feeding the recorder and returns to the plain preview. */
    protected abstract void endCapture();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        configure = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
            // The show is uploaded: the creation screen closes and hands the upload's result on.
            if (result.getResultCode() == Activity.RESULT_OK) {
                clip = null;
                getActivity().setResult(Activity.RESULT_OK, result.getData());
                getActivity().finish();
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View root = inflater.inflate(R.layout.show_capture, container, false);
        preview = root.findViewById(R.id.camera_view);
        timeView = root.findViewById(R.id.tv_recording);
        root.findViewById(R.id.bt_record).setOnClickListener(this);
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        preview.setSurfaceTextureListener(textureListener);
        openCamera();
    }

    @Override
    public void onPause() {
        // A recording does not outlive the screen: what was taken so far is dropped.
        if (mode == CaptureMode.RECORDING) {
            stopRecording(false);
        }
        closeCamera();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A clip that was not uploaded goes with the screen.
        if (clip != null) {
            clip.delete();
        }
    }

    @Override
    public void onClick(View v) {
        if (mode == CaptureMode.RECORDING) {
            stopRecording(true);
        } else if (cameraReady()) {
            startRecording();
        }
    }

    private void startRecording() {
        // A new take replaces the clip recorded before.
        if (clip != null) {
            clip.delete();
        }
        clip = new File(AppConfig.cacheDir, "show_" + System.currentTimeMillis() + ".mp4");
        clip.getParentFile().mkdirs();
        recorder = new MediaRecorder();
        try {
            recorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
            setVideoSource(recorder);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            recorder.setOutputFile(clip.getAbsolutePath());
            recorder.setVideoEncodingBitRate(2000000);
            recorder.setVideoFrameRate(30);
            recorder.setVideoSize(videoWidth, videoHeight);
            recorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            recorder.setOrientationHint(rotation);
            recorder.setMaxDuration(MAX_SECONDS * 1000);
            recorder.setOnInfoListener((mr, what, extra) -> {
                if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED) {
                    handler.post(() -> stopRecording(true));
                }
            });
            recorder.prepare();
        } catch (Exception e) {
            e.printStackTrace();
            recordingFailed();
            return;
        }
        beginCapture(recorder);
    }

    /** The capture is on: the recorder runs and the time counts. */
    protected void recordingStarted() {
        try {
            recorder.start();
        } catch (RuntimeException e) {
            e.printStackTrace();
            recordingFailed();
            return;
        }
        startedAt = SystemClock.elapsedRealtime();
        mode = CaptureMode.RECORDING;
        timeView.setText("00:00");
        timeView.setVisibility(View.VISIBLE);
        handler.post(ticker);
    }

    /** The recorder could not be set up or started: back to the preview, nothing kept. */
    protected void recordingFailed() {
        releaseRecorder();
        endCapture();
        if (clip != null) {
            clip.delete();
            clip = null;
        }
        mode = CaptureMode.CAMERA_PREVIEW;
        AppUtils.showToast(R.string.error_try_later, getActivity());
    }

    private void releaseRecorder() {
        if (recorder != null) {
            recorder.reset();
            recorder.release();
            recorder = null;
        }
    }

    private void stopRecording(boolean handOver) {
        handler.removeCallbacks(ticker);
        timeView.setVisibility(View.GONE);
        final int seconds = (int) ((SystemClock.elapsedRealtime() - startedAt) / 1000);
        // The preview's last frame is the show's picture, which the upload prefers to one made
        // from the clip.
        final Bitmap frame = preview.isAvailable() ? preview.getBitmap() : null;
        boolean kept;
        try {
            recorder.stop();
            kept = true;
        } catch (RuntimeException e) {
            // stop right after start throws: no frame was written, so there is no clip
            kept = false;
        }
        releaseRecorder();
        endCapture();
        if (!handOver || !kept || !clip.exists() || clip.length() == 0) {
            clip.delete();
            clip = null;
            mode = CaptureMode.CAMERA_PREVIEW;
            return;
        }
        mode = CaptureMode.RECORDED;
        if (frame != null) {
            TrackingInstant.bitmapCache.put("cK_v", frame);
        }
        // Turned a quarter, the clip shows as tall as the sensor is wide.
        final boolean upright = rotation % 180 != 0;
        final Intent intent = new Intent(getActivity(), ShowUploadConfigureActivity.class);
        intent.putExtra("chrl.dt", clip.getName());
        intent.putExtra("chrl.dt2", seconds);
        intent.putExtra("chrl.dt3", upright ? videoHeight : videoWidth);
        intent.putExtra("chrl.dt4", upright ? videoWidth : videoHeight);
        configure.launch(intent);
    }
}
