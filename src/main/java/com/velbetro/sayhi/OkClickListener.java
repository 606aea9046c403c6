package com.velbetro.sayhi;

import android.content.DialogInterface;

/**
 * The button of the photo-verification dialog: closes the dialog and tells the caller's handle
 * (dismiss) to go on.
 */
class OkClickListener implements DialogInterface.OnClickListener {
    private final DialogInterface dialog;
    private final DialogInterface next;

    OkClickListener(DialogInterface dialog, DialogInterface next) {
        this.dialog = dialog;
        this.next = next;
    }

    @Override
    public void onClick(DialogInterface d, int which) {
        dialog.dismiss();
        if (next != null) next.dismiss();
    }
}
