package com.velbetro.sayhi.chatroom;

import android.content.DialogInterface;

/**
 * A dialog's cancel button: only closes the dialog.
 */
final class DialogCancelListener implements DialogInterface.OnClickListener {

    DialogCancelListener(int action) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
