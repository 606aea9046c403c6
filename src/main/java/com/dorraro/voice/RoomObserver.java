package com.dorraro.voice;

import androidx.lifecycle.Observer;

/** The joined room's member count ({room id, count}) shown on its screen. */
final class RoomObserver implements Observer<String[]> {
    private final BaseChatRoomActivity activity;

    RoomObserver(BaseChatRoomActivity activity, int which) {
        this.activity = activity;
    }

    @Override
    public void onChanged(String[] info) {
        if (info != null) {
            BaseChatRoomActivity.onMemberCountChanged(activity, info);
        }
    }
}
