package com.velbetro.sayhi.profile;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * GiftActivity's events: a loaded gift list ("chrl.gil") or changed points ("chrl.pcd") reload
 * the shown tab, a loaded gift picture ("chrl.gba") redraws the grid, and error 120 ("chrl.aem")
 * shows the not-enough-points dialog.
 */
class GiftReceiver extends BroadcastReceiver {
    private final GiftActivity activity;

    GiftReceiver(GiftActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        if ("chrl.gil".equals(action) || "chrl.pcd".equals(action)) {
            activity.loadGifts();
        } else if ("chrl.gba".equals(action)) {
            if (activity.adapter != null) {
                activity.adapter.notifyDataSetChanged();
            }
        } else if ("chrl.aem".equals(action) && intent.getIntExtra("chrl.dt", -1) == 120) {
            activity.showDialog(1198);
        }
    }
}
