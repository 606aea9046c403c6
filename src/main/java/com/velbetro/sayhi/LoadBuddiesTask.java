package com.velbetro.sayhi;

/**
 * Loads BuddyListActivity's list of chats, VIP buddies and groups off the main thread.
 */
class LoadBuddiesTask implements Runnable {

    final BuddyListActivity.BuddyListViewModel model;
    final int action;

    LoadBuddiesTask(BuddyListActivity.BuddyListViewModel model, int action) {
        this.model = model;
        this.action = action;
    }

    @Override
    public void run() {
        BuddyListActivity.BuddyListViewModel.loadBuddies(model);
    }
}
