package com.renlevik.plugin.moxi;

import android.app.Activity;

import com.velbetro.sayhi.R;

import common.utils.AppUtils;

/**
 * A result on the main thread: action 1, the server refused the call for want of points (the
 * screen closes); action 0, the call's statistics arrived (nothing shows them).
 */
final class ItemClickListener implements Runnable {

    private final Activity activity;
    private final int action;

    ItemClickListener(Activity activity, int action) {
        this.activity = activity;
        this.action = action;
    }

    @Override
    public void run() {
        if (action == 1) {
            AppUtils.showToast(R.string.text_not_enough_points, activity);
            activity.finish();
        }
    }
}
