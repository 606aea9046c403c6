package com.velbetro.sayhi;

import widget.UpdateListener;

/**
 * Hands the checked flags {chat open, password set, unread messages} of the buddy kept in
 * SelectedBuddyHolder on to the sender, on the UI thread.
 */
class BuddyStatusTask implements Runnable {

    final BuddyListActivity activity;
    final UpdateListener listener;
    final boolean opened;
    final boolean pwSet;
    final boolean update;

    BuddyStatusTask(BuddyListActivity activity, UpdateListener listener, boolean opened, boolean pwSet, boolean update) {
        this.activity = activity;
        this.listener = listener;
        this.opened = opened;
        this.pwSet = pwSet;
        this.update = update;
    }

    @Override
    public void run() {
        listener.onUpdate(0, new boolean[]{opened, pwSet, update});
    }
}
