package com.velbetro.sayhi.chatroom;

import android.content.DialogInterface;

/**
 * OK on "cancel the video?": the creation screen closes, and its capture drops the clip as it goes.
 */
final class CancelVideoListener implements DialogInterface.OnClickListener {
    private final ShowCreateActivityCompat activity;

    CancelVideoListener(ShowCreateActivityCompat activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.finish();
    }
}
