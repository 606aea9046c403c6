package com.velbetro.sayhi;

import android.view.View;

import holders.BuddyViewHolder;

/**
 * A tap on a row of BuddyListActivity's list: the shared media goes to that chat or group.
 */
class SelectBuddyClickListener implements View.OnClickListener {

    final int action;
    final BuddyListActivity.BuddyListAdapter adapter;
    final BuddyViewHolder holder;

    SelectBuddyClickListener(int action, BuddyListActivity.BuddyListAdapter adapter, BuddyViewHolder holder) {
        this.action = action;
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        BuddyListActivity.BuddyListAdapter.handleItemClick(adapter, holder);
    }
}
