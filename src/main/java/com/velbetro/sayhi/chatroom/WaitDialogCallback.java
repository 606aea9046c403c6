package com.velbetro.sayhi.chatroom;

import android.content.DialogInterface;

/**
 * Cancelling the wait for the crystals only closes the wait dialog; the fetch goes on.
 */
final class WaitDialogCallback implements DialogInterface.OnCancelListener {
    @Override
    public void onCancel(DialogInterface dialog) {
        dialog.dismiss();
    }
}
