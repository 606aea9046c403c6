package com.dorraro.voice;

import android.content.DialogInterface;

import ae.RoomListItem;

/** The room row's action that hides the room from the list (kept per user). */
final class BlockListener implements DialogInterface.OnClickListener {
    private final BaseChatRoomListActivity.RoomListAdapter adapter;
    private final RoomListItem item;

    BlockListener(BaseChatRoomListActivity.RoomListAdapter adapter, RoomListItem item) {
        this.adapter = adapter;
        this.item = item;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        BaseChatRoomListActivity.RoomListAdapter.onBlockItem(adapter, item);
    }
}
