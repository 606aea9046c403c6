package com.velbetro.sayhi.chatroom;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Redraws an adapter's list once its data changed (action 0), on the UI thread.
 */
final class AdapterNotifyRunnable implements Runnable {
    private final RecyclerView.Adapter<?> adapter;
    private final int action;

    AdapterNotifyRunnable(RecyclerView.Adapter<?> adapter, int action) {
        this.adapter = adapter;
        this.action = action;
    }

    @Override
    public void run() {
        if (action == 0) adapter.notifyDataSetChanged();
    }
}
