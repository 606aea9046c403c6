package com.dorraro.voice;

import androidx.lifecycle.Observer;

import java.util.ArrayList;

import ae.RoomListItem;

/** Shows the followed rooms in their tab. */
final class FollowedRoomsObserver implements Observer<ArrayList<RoomListItem>> {
    private final BaseChatRoomListActivity.RoomListAdapter adapter;

    FollowedRoomsObserver(BaseChatRoomListActivity.RoomListAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onChanged(ArrayList<RoomListItem> list) {
        adapter.setItems(list);
    }
}
