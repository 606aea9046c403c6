package com.dorraro.voice;

import android.app.Activity;
import android.content.Intent;

import callback.ResultCallback;
import common.utils.AppUtils;
import room.RoomState;

/** The background cleared on the site: the template screen returns "" and closes. */
final class BackgroundResetCallback implements ResultCallback {
    private final Activity activity;

    BackgroundResetCallback(Activity activity, int which) {
        this.activity = activity;
    }

    @Override
    public void onUpdate(int result, Object data) {
        if (result != 0) {
            AppUtils.showToast(com.velbetro.sayhi.R.string.error_try_later, activity);
            return;
        }
        RoomState.setBackground(RoomState.currentId, "");
        activity.setResult(Activity.RESULT_OK, new Intent().putExtra("chrl.dt", ""));
        activity.finish();
    }
}
