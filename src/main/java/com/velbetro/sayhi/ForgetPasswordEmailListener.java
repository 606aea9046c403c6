package com.velbetro.sayhi;

import android.content.DialogInterface;

/**
 * A choice of the old sign-up screen's "forgot password" dialog: opens the dialog that takes the
 * e-mail address or mobile number (dialog 1931).
 */
class ForgetPasswordEmailListener implements DialogInterface.OnClickListener {
    private final FirstTimeNewActivity activity;

    ForgetPasswordEmailListener(FirstTimeNewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.showDialog(1931);
    }
}
