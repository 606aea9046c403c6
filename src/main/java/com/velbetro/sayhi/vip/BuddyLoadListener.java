package com.velbetro.sayhi.vip;

import androidx.recyclerview.widget.RecyclerView;

import app.ui.widget.BuddyCallback;

import com.melrabex.chatroulette.structs.Buddy;

/**
 * Rebinds the user list once a buddy that a row waited for has been fetched.
 */
final class BuddyLoadListener implements BuddyCallback {

    private final RecyclerView.Adapter<?> adapter;

    BuddyLoadListener(RecyclerView.Adapter<?> adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onBuddy(int action, Buddy buddy) {
        if (buddy == null) {
            return;
        }
        // The fetch reports on a worker thread; rows are rebound on the main thread.
        new android.os.Handler(android.os.Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                adapter.notifyDataSetChanged();
            }
        });
    }
}
