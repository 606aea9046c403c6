package com.dorraro.voice;

import callback.ResultCallback;

/** 0: a report's result (success toasts on the main thread); 1: a reconnect's (success loads the list). */
final class MainThreadEvent implements ResultCallback {
    private final Object target;
    private final int which;

    MainThreadEvent(Object target, int which) {
        this.target = target;
        this.which = which;
    }

    @Override
    public void onUpdate(int code, Object data) {
        if (code != 0) {
            return;
        }
        if (which == 0) {
            final BaseChatRoomListActivity.RoomListAdapter adapter = (BaseChatRoomListActivity.RoomListAdapter) target;
            new android.os.Handler(android.os.Looper.getMainLooper()).post(
                    () -> BaseChatRoomListActivity.RoomListAdapter.onReportSuccess(adapter));
        } else {
            ((BaseChatRoomListActivity.RoomListRepository) target).loadNextPage();
        }
    }
}
