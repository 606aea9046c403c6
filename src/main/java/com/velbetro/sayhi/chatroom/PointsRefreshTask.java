package com.velbetro.sayhi.chatroom;

/**
 * A tipper's profile arrived (action 0): the tip list redraws with the name and avatar, on the UI thread.
 */
final class PointsRefreshTask implements Runnable {
    private final ShowTipListActivity activity;
    private final int action;

    PointsRefreshTask(ShowTipListActivity activity, int action) {
        this.activity = activity;
        this.action = action;
    }

    @Override
    public void run() {
        if (action == 0 && activity.adapter != null) activity.adapter.notifyDataSetChanged();
    }
}
