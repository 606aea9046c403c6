package com.dorraro.voice;

import callback.ResultCallback;

/** The result of a room row's follow action. */
final class FollowResultCallback implements ResultCallback {
    private final BaseChatRoomListActivity.RoomListAdapter adapter;

    FollowResultCallback(BaseChatRoomListActivity.RoomListAdapter adapter, int which) {
        this.adapter = adapter;
    }

    @Override
    public void onUpdate(int code, Object data) {
        BaseChatRoomListActivity.RoomListAdapter.onFollowResult(adapter, code);
    }
}
