package com.melrabex.chatroulette.dialog;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.velbetro.sayhi.Chatroulette;
import com.velbetro.sayhi.R;

/**
 * Back on the older home: exit, or keep the app running in the background.
 */
public class ExitDialog extends AlertDialog {

    public ExitDialog(final Chatroulette activity) {
        super(activity);
        setTitle(R.string.exit);
        setMessage(activity.getString(R.string.exit_or_keep));
        setButton(BUTTON_POSITIVE, activity.getString(R.string.exit), new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                activity.finish();
            }
        });
        setButton(BUTTON_NEGATIVE, activity.getString(R.string.cancel), new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                activity.moveTaskToBack(true);
            }
        });
    }
}
