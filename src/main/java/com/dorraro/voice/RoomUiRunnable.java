package com.dorraro.voice;

/** Reads the joined room again, from the main thread. */
final class RoomUiRunnable implements Runnable {
    private final BaseChatRoomActivity activity;

    RoomUiRunnable(BaseChatRoomActivity activity, int which) {
        this.activity = activity;
    }

    @Override
    public void run() {
        BaseChatRoomActivity.refreshRoom(activity);
    }
}
