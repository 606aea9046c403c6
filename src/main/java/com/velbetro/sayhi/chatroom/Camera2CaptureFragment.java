package com.velbetro.sayhi.chatroom;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.media.MediaRecorder;
import android.view.Surface;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The show's camera through camera2 (Android N and later): the back camera (else the first) shows
 * its preview on the texture; a recording session sends the same frames to the recorder's surface.
 */
public class Camera2CaptureFragment extends CaptureFragment {

    private CameraDevice camera;
    private CameraCaptureSession session;
    private Surface previewSurface;

    private final CameraDevice.StateCallback cameraCallback = new CameraDevice.StateCallback() {
        @Override
        public void onOpened(@NonNull CameraDevice device) {
            camera = device;
            startPreview();
        }

        @Override
        public void onDisconnected(@NonNull CameraDevice device) {
            device.close();
            camera = null;
        }

        @Override
        public void onError(@NonNull CameraDevice device, int error) {
            device.close();
            camera = null;
        }
    };

    @Override
    protected void openCamera() {
        final CameraManager manager = (CameraManager) getActivity().getSystemService(Context.CAMERA_SERVICE);
        try {
            final String[] ids = manager.getCameraIdList();
            if (ids.length == 0) {
                return;
            }
            String id = ids[0];
            for (String candidate : ids) {
                final Integer facing = manager.getCameraCharacteristics(candidate).get(CameraCharacteristics.LENS_FACING);
                if (facing != null && facing == CameraCharacteristics.LENS_FACING_BACK) {
                    id = candidate;
                    break;
                }
            }
            final Integer sensor = manager.getCameraCharacteristics(id).get(CameraCharacteristics.SENSOR_ORIENTATION);
            if (sensor != null) {
                rotation = sensor;
            }
            manager.openCamera(id, cameraCallback, handler);
        } catch (CameraAccessException | SecurityException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void closeCamera() {
        closeSession();
        if (camera != null) {
            camera.close();
            camera = null;
        }
    }

    @Override
    protected boolean cameraReady() {
        return camera != null;
    }

    @Override
    protected void setVideoSource(MediaRecorder recorder) {
        recorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
    }

    @Override
    protected void beginCapture(final MediaRecorder recorder) {
        closeSession();
        final List<Surface> targets = new ArrayList<>();
        if (previewSurface() != null) {
            targets.add(previewSurface);
        }
        targets.add(recorder.getSurface());
        session(targets, CameraDevice.TEMPLATE_RECORD, true);
    }

    @Override
    protected void endCapture() {
        closeSession();
        startPreview();
    }

    @Override
    protected void startPreview() {
        if (camera != null && mode != CaptureMode.RECORDING && previewSurface() != null) {
            closeSession();
            session(Arrays.asList(previewSurface), CameraDevice.TEMPLATE_PREVIEW, false);
        }
    }

    @Override
    protected void previewDestroyed() {
        previewSurface = null;
    }

    /** The texture's surface, once the texture is there, sized as the recorder's frames. */
    private Surface previewSurface() {
        if (previewSurface == null && preview.isAvailable()) {
            final SurfaceTexture texture = preview.getSurfaceTexture();
            texture.setDefaultBufferSize(videoWidth, videoHeight);
            previewSurface = new Surface(texture);
        }
        return previewSurface;
    }

    /** One capture session repeating a request of the template to all targets; a recording one starts the recorder. */
    private void session(final List<Surface> targets, final int template, final boolean recording) {
        try {
            camera.createCaptureSession(targets, new CameraCaptureSession.StateCallback() {
                @Override
                public void onConfigured(@NonNull CameraCaptureSession s) {
                    if (camera == null) {
                        s.close();
                        return;
                    }
                    session = s;
                    try {
                        final CaptureRequest.Builder request = camera.createCaptureRequest(template);
                        for (Surface target : targets) {
                            request.addTarget(target);
                        }
                        s.setRepeatingRequest(request.build(), null, handler);
                    } catch (CameraAccessException | IllegalStateException e) {
                        e.printStackTrace();
                        if (recording) {
                            recordingFailed();
                        }
                        return;
                    }
                    if (recording) {
                        recordingStarted();
                    }
                }

                @Override
                public void onConfigureFailed(@NonNull CameraCaptureSession s) {
                    if (recording) {
                        recordingFailed();
                    }
                }
            }, handler);
        } catch (CameraAccessException | IllegalStateException e) {
            e.printStackTrace();
            if (recording) {
                recordingFailed();
            }
        }
    }

    private void closeSession() {
        if (session != null) {
            session.close();
            session = null;
        }
    }
}
