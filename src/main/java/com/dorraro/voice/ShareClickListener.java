package com.dorraro.voice;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

/** Shares the room into the app's own chats. */
final class ShareClickListener implements View.OnClickListener {
    private final BaseChatRoomActivity activity;
    private final AlertDialog dialog;

    ShareClickListener(int which, BaseChatRoomActivity activity, AlertDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        BaseChatRoomActivity.onShareInApp(activity, dialog);
    }
}
