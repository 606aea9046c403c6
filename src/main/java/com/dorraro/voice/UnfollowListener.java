package com.dorraro.voice;

import android.content.DialogInterface;

import ae.RoomListItem;

/** The room row's action that unfollows the room, after confirming. */
final class UnfollowListener implements DialogInterface.OnClickListener {
    private final BaseChatRoomListActivity.RoomListAdapter adapter;
    private final RoomListItem item;

    UnfollowListener(BaseChatRoomListActivity.RoomListAdapter adapter, RoomListItem item) {
        this.adapter = adapter;
        this.item = item;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        BaseChatRoomListActivity.RoomListAdapter.toggleFollow(adapter, item);
    }
}
