package com.velbetro.sayhi.chatroom;

import android.app.Activity;
import android.content.DialogInterface;

import com.melrabex.chatroulette.request.chatroom.ShowActionRequest;
import com.velbetro.sayhi.AppConfig;

import model.ShowItem;

/** The owner picked a new price (AppConfig.prices by row): set on the server, then shown. */
final class PriceListener implements DialogInterface.OnClickListener {
    private final ShowViewActivity activity;
    private final ShowItem item;

    PriceListener(ShowViewActivity activity, ShowItem item, Activity context) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        final int price = AppConfig.prices[which];
        AppConfig.executor.execute(() -> {
            final int r = new ShowActionRequest(item.thumbKey, 3, price).getJSONResult();
            activity.runOnUiThread(() -> ShowViewActivity.handleUnlockPointsAfterInfo(activity, r, item, price));
        });
    }
}
