package com.velbetro.sayhi;

import android.content.DialogInterface;

/** The answer to "discard the recorded clip?" on the video capture screen. */
class ConfirmClickListener implements DialogInterface.OnClickListener {
    private final VideoCaptureApi21Activity.VideoCaptureFragment fragment;
    private final int action;

    ConfirmClickListener(VideoCaptureApi21Activity.VideoCaptureFragment fragment, int action) {
        this.fragment = fragment;
        this.action = action;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        VideoCaptureApi21Activity.VideoCaptureFragment.onExitConfirmed(fragment, which);
    }
}
