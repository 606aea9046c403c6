package com.velbetro.sayhi;

import androidx.activity.result.ActivityResultCallback;

/** The answer to the storage permission asked before a GIF is saved. */
class PermissionResultCallback implements ActivityResultCallback<Boolean> {
    private final AnimListActivity.GifEncoderDialogFragment fragment;
    private final ShareResultHandler handler;
    private final int action;

    PermissionResultCallback(AnimListActivity.GifEncoderDialogFragment fragment, ShareResultHandler handler, int action) {
        this.fragment = fragment;
        this.handler = handler;
        this.action = action;
    }

    @Override
    public void onActivityResult(Boolean granted) {
        AnimListActivity.GifEncoderDialogFragment.shareGif(fragment, handler, granted != null && granted);
    }
}
