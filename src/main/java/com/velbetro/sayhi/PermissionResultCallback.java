package com.velbetro.sayhi;

import androidx.activity.result.ActivityResultCallback;

/**
 * The answer to a permission asked: storage before a GIF is saved, or the camera before the
 * verification photo's blink capture.
 */
class PermissionResultCallback implements ActivityResultCallback<Boolean> {
    private final AnimListActivity.GifEncoderDialogFragment fragment;
    private final ShareResultHandler handler;
    private final int action;
    private final VerificationPhotoActivityNew verifyActivity;

    PermissionResultCallback(AnimListActivity.GifEncoderDialogFragment fragment, ShareResultHandler handler, int action) {
        this.fragment = fragment;
        this.handler = handler;
        this.action = action;
        this.verifyActivity = null;
    }

    PermissionResultCallback(VerificationPhotoActivityNew activity) {
        this.fragment = null;
        this.handler = null;
        this.action = 0;
        this.verifyActivity = activity;
    }

    @Override
    public void onActivityResult(Boolean granted) {
        if (verifyActivity != null) {
            // without the camera there is nothing to capture
            if (granted != null && granted) verifyActivity.startBlinkFragment();
            else verifyActivity.finish();
            return;
        }
        AnimListActivity.GifEncoderDialogFragment.shareGif(fragment, handler, granted != null && granted);
    }
}
