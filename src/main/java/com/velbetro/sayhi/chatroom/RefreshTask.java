package com.velbetro.sayhi.chatroom;

/**
 * A page of a show's tips arrived (action 1): the tip list redraws, on the UI thread.
 */
final class RefreshTask implements Runnable {
    private final int action;
    private final ShowTipListActivity activity;

    RefreshTask(int action, ShowTipListActivity activity) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public void run() {
        if (action == 1 && activity.adapter != null) activity.adapter.notifyDataSetChanged();
    }
}
