package com.dorraro.voice;

import android.content.DialogInterface;

import ae.RoomListItem;

/** The room row's action that reports the room. */
final class ReportListener implements DialogInterface.OnClickListener {
    private final BaseChatRoomListActivity.RoomListAdapter adapter;
    private final RoomListItem item;

    ReportListener(BaseChatRoomListActivity.RoomListAdapter adapter, RoomListItem item) {
        this.adapter = adapter;
        this.item = item;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        BaseChatRoomListActivity.RoomListAdapter.reportUser(adapter, item);
    }
}
