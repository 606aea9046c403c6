package com.velbetro.sayhi;

import android.content.DialogInterface;

/**
 * Dialog button listener with no action; the button only closes the dialog.
 */
class DismissClickListener implements DialogInterface.OnClickListener {

    DismissClickListener(){}

    @Override
    public void onClick(DialogInterface dialog, int which) {
        //NO-OP
    }

}
