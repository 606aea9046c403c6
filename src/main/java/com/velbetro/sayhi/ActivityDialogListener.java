package com.velbetro.sayhi;

import android.app.Activity;
import android.content.DialogInterface;

/** The OK of an error dialog that ends its screen (the video capture's camera error). */
class ActivityDialogListener implements DialogInterface.OnClickListener {
    private final Activity activity;
    private final int action;

    ActivityDialogListener(Activity activity, int action) {
        this.activity = activity;
        this.action = action;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (activity != null) {
            activity.finish();
        }
    }
}
