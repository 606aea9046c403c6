package com.dorraro.voice;

import android.view.View;

/** A long press on a room row offers its actions. */
final class ItemLongClickListener implements View.OnLongClickListener {
    private final BaseChatRoomListActivity.RoomListAdapter adapter;
    private final BaseChatRoomListActivity.RoomViewHolder holder;

    ItemLongClickListener(BaseChatRoomListActivity.RoomListAdapter adapter, BaseChatRoomListActivity.RoomViewHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public boolean onLongClick(View v) {
        BaseChatRoomListActivity.RoomListAdapter.handleLongClick(adapter, holder);
        return true;
    }
}
