package com.dorraro.voice;

/** Tells of a row action that succeeded, on the main thread. */
final class ToastRunnable implements Runnable {
    private final BaseChatRoomListActivity.RoomListAdapter adapter;

    ToastRunnable(BaseChatRoomListActivity.RoomListAdapter adapter, int which) {
        this.adapter = adapter;
    }

    @Override
    public void run() {
        BaseChatRoomListActivity.RoomListAdapter.onReportSuccess(adapter);
    }
}
