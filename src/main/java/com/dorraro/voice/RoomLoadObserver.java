package com.dorraro.voice;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;

import ae.RoomListItem;

/** Shows a loaded room list and ends the pull-to-refresh spinner. */
final class RoomLoadObserver implements Observer<ArrayList<RoomListItem>> {
    private final SwipeRefreshLayout refreshView;
    private final BaseChatRoomListActivity.RoomListAdapter adapter;

    RoomLoadObserver(Fragment fragment, SwipeRefreshLayout refreshView, BaseChatRoomListActivity.RoomListAdapter adapter) {
        this.refreshView = refreshView;
        this.adapter = adapter;
    }

    @Override
    public void onChanged(ArrayList<RoomListItem> list) {
        refreshView.setRefreshing(false);
        adapter.setItems(list);
    }
}
