package com.velbetro.sayhi;

import android.content.DialogInterface;

/**
 * Not agreeing to the terms leaves the old sign-up screen.
 */
class TermsDisagreeListener implements DialogInterface.OnClickListener {
    private final FirstTimeNewActivity activity;

    TermsDisagreeListener(FirstTimeNewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        activity.finish();
    }
}
