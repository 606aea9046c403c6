package com.velbetro.sayhi.chatroom;

/**
 * A new page of the redeem history arrived (action 0): the list redraws, on the UI thread.
 */
final class HistoryUpdateRunnable implements Runnable {
    private final int action;
    private final ShowExchangeHistoryActivity activity;

    HistoryUpdateRunnable(int action, ShowExchangeHistoryActivity activity) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public void run() {
        if (action == 0 && activity.adapter != null) activity.adapter.notifyDataSetChanged();
    }
}
