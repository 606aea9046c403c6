package com.dorraro.voice;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Observer;

import ae.RoomUpdateInfo;
import sf.AlertDialogBuilder;

/** 0: a room change patches the list rows; 2: a session notice opens the ban dialog once. */
final class RoomUpdateObserver implements Observer<Object> {
    private final Object target;
    private final int which;

    RoomUpdateObserver(Object target, int which) {
        this.target = target;
        this.which = which;
    }

    @Override
    public void onChanged(Object value) {
        if (value == null) {
            return;
        }
        if (which == 0) {
            ((BaseChatRoomListActivity.RoomListAdapter) target).updateRoom((RoomUpdateInfo) value);
        } else {
            final FragmentManager fm = ((FragmentActivity) target).getSupportFragmentManager();
            if (fm.findFragmentByTag("banDialog") == null) {
                new AlertDialogBuilder.BanDialogFragment().show(fm, "banDialog");
            }
        }
    }
}
