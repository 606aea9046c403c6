package com.ui;

import android.app.Activity;

import com.velbetro.sayhi.ActivityHelper;
import com.velbetro.sayhi.chatroom.ShowExchangeActivity;

import callback.ResultCallback;
import model.ExchangeItem;

/**
 * The crystals fetched while an exchange item waited (action 1): the wait dialog closes and the
 * item's redemption goes on, on the UI thread.
 */
public final class ItemCallback implements ResultCallback {
    private final int action;
    private final Activity activity;
    private final ExchangeItem item;

    public ItemCallback(int action, Activity activity, ExchangeItem item) {
        this.action = action;
        this.activity = activity;
        this.item = item;
    }

    @Override
    public void onUpdate(int code, Object data) {
        activity.runOnUiThread(() -> {
            ActivityHelper.dismissWaitingDialog();
            if (code == 0 && action == 1 && !activity.isFinishing()) {
                ShowExchangeActivity.redeemItem(activity, (long[]) data, item);
            }
        });
    }
}
