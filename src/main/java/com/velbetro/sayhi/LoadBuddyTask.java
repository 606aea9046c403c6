package com.velbetro.sayhi;

import android.content.Context;

/** Reads the bubble chat's buddy from the local store off the UI thread. */
class LoadBuddyTask implements Runnable {
    private final int action;
    private final BubbleChatActivity.BubbleChatFragment fragment;
    private final Context context;

    LoadBuddyTask(int action, BubbleChatActivity.BubbleChatFragment fragment, Context context) {
        this.action = action;
        this.fragment = fragment;
        this.context = context;
    }

    @Override
    public void run() {
        BubbleChatActivity.BubbleChatFragment.refreshBuddy(fragment, context);
    }
}
