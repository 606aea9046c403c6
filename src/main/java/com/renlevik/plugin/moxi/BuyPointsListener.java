package com.renlevik.plugin.moxi;

import android.app.Activity;
import android.content.DialogInterface;

import com.velbetro.sayhi.ActivityHelper;

/** "Not enough points" answered yes: opens the points shop. */
final class BuyPointsListener implements DialogInterface.OnClickListener {

    private final Activity activity;

    BuyPointsListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        ActivityHelper.openBuyPoints(activity, false);
    }
}
