package com.velbetro.sayhi;

import android.content.DialogInterface;

/**
 * "Later": the prompt closes and the home stays.
 */
class UpdateLaterListener implements DialogInterface.OnClickListener {

    final Chatroulette activity;

    UpdateLaterListener(Chatroulette activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
