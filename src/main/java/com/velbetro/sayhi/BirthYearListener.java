package com.velbetro.sayhi;

import android.content.DialogInterface;

/**
 * The year list shown when no date dialog can be built: the picked year goes to
 * FirstTimeNewUserActivity. The int is the caller's action code (2: birthday year).
 */
class BirthYearListener implements DialogInterface.OnClickListener {
    private final FirstTimeNewUserActivity activity;
    private final CharSequence[] years;
    private final int action;

    BirthYearListener(FirstTimeNewUserActivity activity, CharSequence[] years, int action) {
        this.activity = activity;
        this.years = years;
        this.action = action;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (action == 2) {
            FirstTimeNewUserActivity.onBirthYearPicked(activity, years, which);
        }
    }
}
