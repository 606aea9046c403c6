package com.velbetro.sayhi;

import android.view.View;

import com.velbetro.sayhi.chatroom.ShowWrap;

/**
 * The "new show" button of MyVideoShowListActivity (action 3): opens the show creation screen.
 */
class ActivityClickListener implements View.OnClickListener {

    final MyVideoShowListActivity activity;
    final int action;

    ActivityClickListener(MyVideoShowListActivity activity, int action) {
        this.activity = activity;
        this.action = action;
    }

    @Override
    public void onClick(View v) {
        ShowWrap.startShowCreateActivity(activity);
    }
}
