package com.dorraro.voice;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/** Pull-to-refresh reloads the room list from its first page; a load in flight refuses, ending the spinner. */
final class RefreshListener implements SwipeRefreshLayout.OnRefreshListener {
    private final BaseChatRoomListActivity.RoomListRepository repository;
    private final SwipeRefreshLayout refreshView;

    RefreshListener(Fragment fragment, BaseChatRoomListActivity.RoomListRepository repository, SwipeRefreshLayout refreshView) {
        this.repository = repository;
        this.refreshView = refreshView;
    }

    @Override
    public void onRefresh() {
        if (!repository.reset()) {
            refreshView.setRefreshing(false);
        }
    }
}
