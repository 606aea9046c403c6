package com.velbetro.sayhi;

import android.content.DialogInterface;
import android.content.Intent;

import com.teldavex.luckyrotatetest.LuckyRotateTestActivity;

/**
 * The daily bonus is taken on the lucky wheel.
 */
class DailyBonusConfirmListener implements DialogInterface.OnClickListener {

    final Chatroulette activity;

    DailyBonusConfirmListener(Chatroulette activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        final Intent intent = new Intent(activity, LuckyRotateTestActivity.class);
        intent.putExtra("chrl.dt", true);
        activity.startActivityForResult(intent, 157);
    }
}
