package com.dorraro.voice;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import ae.RoomListItem;

/** The confirmed unfollow of a followed room's row. */
final class UnfollowConfirmListener implements View.OnClickListener {
    private final BaseChatRoomListActivity.RoomListAdapter adapter;
    private final RoomListItem item;
    private final AlertDialog dialog;

    UnfollowConfirmListener(BaseChatRoomListActivity.RoomListAdapter adapter, RoomListItem item, AlertDialog dialog) {
        this.adapter = adapter;
        this.item = item;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        BaseChatRoomListActivity.RoomListAdapter.blockUser(adapter, item, dialog);
    }
}
