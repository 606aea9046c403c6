package com.velbetro.sayhi.chatroom;

import android.app.Activity;

import com.velbetro.sayhi.R;

import callback.ResultCallback;
import model.ShowItem;

/** The reply to showing the show as anonymous or as mine: told and redrawn on the UI thread. */
final class AnonymousEditCallback implements ResultCallback {
    private final ShowViewActivity activity;

    AnonymousEditCallback(ShowViewActivity activity, ShowItem item, Activity context, boolean anonymous) {
        this.activity = activity;
    }

    @Override
    public void onUpdate(int code, Object data) {
        if (code != 0) return;
        activity.runOnUiThread(() -> {
            common.utils.AppUtils.showToast(R.string.action_succeed, activity);
            activity.adapter.notifyDataSetChanged();
        });
    }
}
