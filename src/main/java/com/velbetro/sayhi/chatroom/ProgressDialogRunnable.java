package com.velbetro.sayhi.chatroom;

import android.app.Dialog;

/**
 * On the UI thread, the show upload's progress dialog goes: the show is uploaded (kind 2) or its
 * answer could not be read (kind 7).
 */
final class ProgressDialogRunnable implements Runnable {
    private final Dialog dialog;

    ProgressDialogRunnable(Dialog dialog, int kind) {
        this.dialog = dialog;
    }

    @Override
    public void run() {
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
