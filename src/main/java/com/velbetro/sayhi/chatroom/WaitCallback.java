package com.velbetro.sayhi.chatroom;

import android.content.DialogInterface;

/** The show viewer's wait dialog was cancelled: the reply, when it comes, is still handled. */
final class WaitCallback implements DialogInterface.OnCancelListener {

    WaitCallback(ShowViewActivity activity, int kind) {
    }

    @Override
    public void onCancel(DialogInterface dialog) {
    }
}
