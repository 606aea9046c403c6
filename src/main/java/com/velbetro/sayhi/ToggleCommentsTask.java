package com.velbetro.sayhi;

import android.app.Activity;

import com.velbetro.sayhi.chatroom.ShowViewActivity;

import model.ShowItem;

/** Turns comments on the owner's show on or off, off the UI thread. */
public final class ToggleCommentsTask implements Runnable {
    private final Activity context;
    private final ShowItem item;
    private final ShowViewActivity activity;
    private final boolean enable;

    public ToggleCommentsTask(Activity context, ShowItem item, ShowViewActivity activity, boolean enable) {
        this.context = context;
        this.item = item;
        this.activity = activity;
        this.enable = enable;
    }

    @Override
    public void run() {
        ShowViewActivity.setCommentsEnabled(context, item, activity, enable);
    }
}
