package com.velbetro.sayhi;

import android.content.DialogInterface;

/**
 * A button of the old sign-up screen's dialogs that only closes it.
 */
class ForgetPasswordCancelListener implements DialogInterface.OnClickListener {
    private final FirstTimeNewActivity activity;

    ForgetPasswordCancelListener(FirstTimeNewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
