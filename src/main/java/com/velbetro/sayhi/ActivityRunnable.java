package com.velbetro.sayhi;

/**
 * A UI-thread step of an activity picked by its int: 6 updates the block list's menu title with
 * the number of blocked users.
 */
class ActivityRunnable implements Runnable {
    private final BlockListActivity activity;
    private final int action;

    ActivityRunnable(BlockListActivity activity, int action) {
        this.activity = activity;
        this.action = action;
    }

    @Override
    public void run() {
        if (action == 6) {
            BlockListActivity.updateSkipTitle(activity);
        }
    }
}
