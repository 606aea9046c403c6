package com.velbetro.sayhi;

import android.app.Activity;
import android.content.DialogInterface;

import com.velbetro.sayhi.chatroom.ShowViewActivity;

import model.ShowItem;

/** A row of the show viewer's more menu for a viewer who isn't the owner. */
public final class GuestMenuListener implements DialogInterface.OnClickListener {
    private final ShowViewActivity activity;
    private final String[] items;
    private final ShowItem item;
    private final Activity context;

    public GuestMenuListener(ShowViewActivity activity, String[] items, ShowItem item, Activity context) {
        this.activity = activity;
        this.items = items;
        this.item = item;
        this.context = context;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        ShowViewActivity.handleBulletScreen(activity, items, item, context, which);
    }
}
