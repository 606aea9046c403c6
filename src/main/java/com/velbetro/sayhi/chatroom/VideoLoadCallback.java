package com.velbetro.sayhi.chatroom;

import android.app.Activity;

import callback.ResultCallback;
import model.ShowItem;

/** The unlock's reply (code, the video path), handed to the show viewer on the UI thread. */
final class VideoLoadCallback implements ResultCallback {
    private final ShowViewActivity activity;
    private final Activity context;
    private final ShowItem item;
    private final boolean usedDailyUnlock;
    private final String dateKey;

    VideoLoadCallback(ShowViewActivity activity, Activity context, ShowItem item, boolean usedDailyUnlock, String dateKey) {
        this.activity = activity;
        this.context = context;
        this.item = item;
        this.usedDailyUnlock = usedDailyUnlock;
        this.dateKey = dateKey;
    }

    @Override
    public void onUpdate(int code, Object data) {
        activity.runOnUiThread(() -> ShowViewActivity.handleUnlockFinished(code, context, item, activity, data,
                dateKey, usedDailyUnlock));
    }
}
