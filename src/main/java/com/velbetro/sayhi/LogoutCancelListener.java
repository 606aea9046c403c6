package com.velbetro.sayhi;

import android.content.DialogInterface;

/**
 * The "no" button of a settings confirmation: only closes the dialog, nothing is changed.
 */
class LogoutCancelListener implements DialogInterface.OnClickListener {
    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
