package com.velbetro.sayhi;

import android.content.DialogInterface;

/**
 * "Update": the new version's download starts and the outdated home closes.
 */
class UpdateConfirmListener implements DialogInterface.OnClickListener {

    final Chatroulette activity;

    UpdateConfirmListener(Chatroulette activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        ActivityHelper.toggleApkDownload(activity, activity.getPackageName());
        activity.finish();
    }
}
