package com.dorraro.voice;

/** Loads the room background again once it is known to exist (0 at start, 1 after the owner was read). */
final class BackgroundRefreshRunnable implements Runnable {
    private final BaseChatRoomActivity.BackgroundHolder holder;
    private final int which;

    BackgroundRefreshRunnable(BaseChatRoomActivity.BackgroundHolder holder, int which) {
        this.holder = holder;
        this.which = which;
    }

    @Override
    public void run() {
        if (which == 0) {
            BaseChatRoomActivity.BackgroundHolder.onRefresh(holder);
        } else {
            BaseChatRoomActivity.BackgroundHolder.onRefreshPosted(holder);
        }
    }
}
