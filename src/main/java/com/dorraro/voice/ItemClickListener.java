package com.dorraro.voice;

import android.view.View;

/** A tap on a room row enters the room. */
final class ItemClickListener implements View.OnClickListener {
    private final BaseChatRoomListActivity.RoomListAdapter adapter;
    private final BaseChatRoomListActivity.RoomViewHolder holder;

    ItemClickListener(BaseChatRoomListActivity.RoomListAdapter adapter, BaseChatRoomListActivity.RoomViewHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        BaseChatRoomListActivity.RoomListAdapter.handleClick(adapter, holder);
    }
}
