package com.velbetro.sayhi.chatroom;

import android.app.Activity;
import android.content.DialogInterface;

import com.velbetro.sayhi.AppConfig;

/** The owner confirmed deleting the show: deleted off the UI thread. */
final class DeleteConfirmListener implements DialogInterface.OnClickListener {
    private final ShowViewActivity activity;
    private final Activity context;

    DeleteConfirmListener(ShowViewActivity activity, Activity context) {
        this.activity = activity;
        this.context = context;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        AppConfig.executor.execute(() -> ShowViewActivity.deleteShow(activity, context));
    }
}
