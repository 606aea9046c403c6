package com.velbetro.sayhi;

import android.Manifest;

import androidx.activity.result.ActivityResultCallback;

/**
 * The camera permission answer of the blink-capture screen.
 */
class PermissionResultCallback implements ActivityResultCallback<Boolean> {
    private final VerificationPhotoActivityNew activity;

    PermissionResultCallback(VerificationPhotoActivityNew activity) {
        this.activity = activity;
    }

    @Override
    public void onActivityResult(Boolean granted) {
        VerificationPhotoActivityNew.onCameraPermissionResult(activity, Manifest.permission.CAMERA, granted);
    }
}
