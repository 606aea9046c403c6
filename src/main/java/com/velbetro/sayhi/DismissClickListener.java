package com.velbetro.sayhi;

import android.content.DialogInterface;

/**
 * Dialog button listener with no action; the button only closes the dialog.
 */
public class DismissClickListener implements DialogInterface.OnClickListener {

    DismissClickListener(){}

    /** The show screens pass an action number; every action only closes the dialog. */
    public DismissClickListener(int action){}

    @Override
    public void onClick(DialogInterface dialog, int which) {
        //NO-OP
    }

}
