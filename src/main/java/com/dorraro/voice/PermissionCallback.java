package com.dorraro.voice;

import callback.ResultCallback;

/** Results on the room list: 2 the own room's creation, 0 a room unfollowed from a row. */
final class PermissionCallback implements ResultCallback {
    private final Object target;
    private final int which;

    PermissionCallback(Object target, int which) {
        this.target = target;
        this.which = which;
    }

    @Override
    public void onUpdate(int code, Object data) {
        if (which == 2) {
            BaseChatRoomListActivity.onRoomCreated((BaseChatRoomListActivity) target, code);
        } else {
            BaseChatRoomListActivity.RoomListAdapter.onBlockResult((BaseChatRoomListActivity.RoomListAdapter) target, code);
        }
    }
}
