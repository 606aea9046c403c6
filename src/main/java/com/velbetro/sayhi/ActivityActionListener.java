package com.velbetro.sayhi;

import android.content.Intent;
import android.view.View;

/**
 * The crystals line of MyVideoShowListActivity (action 5): opens the crystals exchange.
 */
class ActivityActionListener implements View.OnClickListener {

    final MyVideoShowListActivity activity;
    final int action;

    ActivityActionListener(MyVideoShowListActivity activity, int action) {
        this.activity = activity;
        this.action = action;
    }

    @Override
    public void onClick(View v) {
        activity.startActivity(new Intent(activity, com.velbetro.sayhi.chatroom.ShowExchangeActivity.class));
    }
}
