package com.velbetro.sayhi.chatroom;

import android.app.Activity;
import android.content.DialogInterface;

import com.velbetro.sayhi.AppConfig;

/** Reports the show for the reason picked (its index in the list), off the UI thread. */
final class AbuseReportListener implements DialogInterface.OnClickListener {
    private final ShowViewActivity activity;
    private final Activity context;

    AbuseReportListener(ShowViewActivity activity, Activity context) {
        this.activity = activity;
        this.context = context;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        AppConfig.executor.execute(() -> ShowViewActivity.reportContent(activity, which, context));
    }
}
