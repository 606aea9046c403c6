package com.melrabex.chatroulette.dialog;

import android.app.Activity;
import android.app.ProgressDialog;

import com.velbetro.sayhi.R;

/**
 * The wait while the older home connects and logs in.
 */
public class UpdateProgressDialog extends ProgressDialog {

    public UpdateProgressDialog(Activity activity) {
        super(activity);
        setMessage(activity.getString(R.string.please_wait));
        setIndeterminate(true);
        setCancelable(true);
    }
}
