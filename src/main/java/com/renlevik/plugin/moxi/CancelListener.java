package com.renlevik.plugin.moxi;

import android.content.DialogInterface;

/** Closes the dialog. */
final class CancelListener implements DialogInterface.OnClickListener {

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
