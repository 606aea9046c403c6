package com.velbetro.sayhi;

import android.content.Context;

/** Encodes the chosen animation as a GIF in the share folder off the UI thread. */
class BackgroundJob implements Runnable {
    private final int action;
    private final AnimListActivity.GifEncoderDialogFragment fragment;
    private final Context context;

    BackgroundJob(int action, AnimListActivity.GifEncoderDialogFragment fragment, Context context) {
        this.action = action;
        this.fragment = fragment;
        this.context = context;
    }

    @Override
    public void run() {
        AnimListActivity.GifEncoderDialogFragment.prepareShareFile(fragment, context);
    }
}
