package com.velbetro.sayhi;

import android.app.Activity;
import android.hardware.camera2.CameraCaptureSession;

import common.utils.AppUtils;

/** The camera session of the video capture: once it is configured the preview starts. */
class CaptureSessionCallback extends CameraCaptureSession.StateCallback {
    private final VideoCaptureApi21Activity.VideoCaptureFragment fragment;

    CaptureSessionCallback(VideoCaptureApi21Activity.VideoCaptureFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onConfigured(CameraCaptureSession session) {
        VideoCaptureApi21Activity.VideoCaptureFragment.setCaptureSession(fragment, session);
        VideoCaptureApi21Activity.VideoCaptureFragment.startPreview(fragment);
    }

    @Override
    public void onConfigureFailed(CameraCaptureSession session) {
        final Activity activity = fragment.getActivity();
        if (activity != null) {
            activity.runOnUiThread(() -> AppUtils.showTextMessage(activity, "Cannot access the camera."));
        }
    }
}
