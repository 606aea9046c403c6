package com.melrabex.chatroulette.dialog;

import android.app.Activity;
import android.app.AlertDialog;

import com.velbetro.sayhi.ActivityHelper;
import com.velbetro.sayhi.R;

/** The "not enough points" dialog for a screen's dialog ids: yes opens the points shop. */
public final class CreditsDialog {

    private CreditsDialog() {
    }

    public static AlertDialog create(final Activity activity) {
        return new AlertDialog.Builder(activity)
                .setTitle(R.string.title_not_enough_points)
                .setMessage(R.string.text_not_enough_points)
                .setPositiveButton(R.string.yes, (dialog, which) -> ActivityHelper.openBuyPoints(activity, false))
                .setNegativeButton(R.string.no, null)
                .create();
    }
}
