package com.velbetro.sayhi;

import common.utils.AppUtils;

/**
 * Shows an unbinding's outcome on the older home: the profile panel again, or the error.
 */
class UnbindResult implements Runnable {

    final Chatroulette activity;
    final int code;

    UnbindResult(Chatroulette activity, int code) {
        this.activity = activity;
        this.code = code;
    }

    @Override
    public void run() {
        if (code != 0) {
            AppUtils.showToast(activity, R.string.error_try_later);
        } else if (activity.profilePanel != null) {
            activity.profilePanel.updateInfo();
        }
    }
}
