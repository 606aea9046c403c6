package com.velbetro.sayhi.chatroom;

/** Redraws the show viewer's rows on the UI thread after comments or likes changed. */
final class ListRefresher implements Runnable {
    private final ShowViewActivity activity;

    ListRefresher(ShowViewActivity activity, int kind) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (activity.adapter != null) activity.adapter.notifyDataSetChanged();
    }
}
