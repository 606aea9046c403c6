package com.velbetro.sayhi.chatroom;

import android.hardware.Camera;
import android.media.MediaRecorder;

import java.io.IOException;

/**
 * The show's camera through the old camera API (below Android N): the back camera previews on the
 * texture and is handed to the recorder while a clip is taken.
 */
@SuppressWarnings("deprecation")
public class LegacyCaptureFragment extends CaptureFragment {

    private Camera camera;

    @Override
    protected void openCamera() {
        try {
            camera = Camera.open();
        } catch (RuntimeException e) {
            e.printStackTrace();
            return;
        }
        if (camera == null) {
            return;
        }
        final Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(0, info);
        rotation = info.orientation;
        camera.setDisplayOrientation(rotation);
        startPreview();
    }

    @Override
    protected void closeCamera() {
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    @Override
    protected boolean cameraReady() {
        return camera != null;
    }

    @Override
    protected void setVideoSource(MediaRecorder recorder) {
        // the recorder takes the camera over until endCapture locks it again
        camera.unlock();
        recorder.setCamera(camera);
        recorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
    }

    @Override
    protected void beginCapture(MediaRecorder recorder) {
        recordingStarted();
    }

    @Override
    protected void endCapture() {
        if (camera != null) {
            camera.lock();
            startPreview();
        }
    }

    @Override
    protected void startPreview() {
        if (camera != null && preview.isAvailable()) {
            try {
                camera.setPreviewTexture(preview.getSurfaceTexture());
                camera.startPreview();
            } catch (IOException | RuntimeException e) {
                e.printStackTrace();
            }
        }
    }
}
