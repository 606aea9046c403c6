package com.velbetro.sayhi;

import android.content.DialogInterface;

/**
 * The daily bonus waits for later.
 */
class DailyBonusLaterListener implements DialogInterface.OnClickListener {

    final Chatroulette activity;

    DailyBonusLaterListener(Chatroulette activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
