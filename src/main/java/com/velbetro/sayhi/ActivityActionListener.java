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
        // by name: the crystals exchange (P11) is not yet in the build
        activity.startActivity(new Intent().setClassName(activity, "com.velbetro.sayhi.chatroom.ShowExchangeActivity"));
    }
}
