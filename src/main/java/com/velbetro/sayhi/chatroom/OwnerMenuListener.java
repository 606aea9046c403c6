package com.velbetro.sayhi.chatroom;

import android.content.DialogInterface;

import model.ShowItem;

/** A row of the owner's more menu picked. */
final class OwnerMenuListener implements DialogInterface.OnClickListener {
    private final ShowViewActivity activity;
    private final String[] items;
    private final ShowItem item;

    OwnerMenuListener(ShowViewActivity activity, String[] items, ShowItem item) {
        this.activity = activity;
        this.items = items;
        this.item = item;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        ShowViewActivity.handleOwnerMenu(activity, items, item, which);
    }
}
