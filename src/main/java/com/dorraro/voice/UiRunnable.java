package com.dorraro.voice;

/** Tells of a room unfollowed from its row, on the main thread, and reloads the followed rooms. */
final class UiRunnable implements Runnable {
    private final BaseChatRoomListActivity.RoomListAdapter adapter;

    UiRunnable(BaseChatRoomListActivity.RoomListAdapter adapter, int which) {
        this.adapter = adapter;
    }

    @Override
    public void run() {
        BaseChatRoomListActivity.RoomListAdapter.onBlockSuccess(adapter);
        BaseChatRoomListActivity.RoomListAdapter.onFollowRefresh(adapter, 0);
    }
}
