package com.velbetro.sayhi;

import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

/**
 * A dialog button of the verification screen, by its int: 7 ("later") closes the dialog and starts
 * the photo verification.
 */
class DialogClickListener implements DialogInterface.OnClickListener {
    private final int action;
    private final VerificationPhotoInfoActivity activity;
    private final AlertDialog dialog;

    DialogClickListener(int action, VerificationPhotoInfoActivity activity, AlertDialog dialog) {
        this.action = action;
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(DialogInterface d, int which) {
        if (action == 7) {
            VerificationPhotoInfoActivity.dismissAndStartVerification(activity, dialog);
        }
    }
}
