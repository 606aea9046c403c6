package com.dorraro.voice;

import androidx.appcompat.app.AppCompatActivity;

import com.melrabex.chatroulette.structs.Buddy;

import callback.ResultCallback;

/** The room owner, read to know whether the room has a background. */
final class BuddyLoadedCallback implements ResultCallback {
    private final AppCompatActivity activity;
    private final BaseChatRoomActivity.BackgroundHolder holder;
    private final String roomId;

    BuddyLoadedCallback(AppCompatActivity activity, BaseChatRoomActivity.BackgroundHolder holder, String roomId) {
        this.activity = activity;
        this.holder = holder;
        this.roomId = roomId;
    }

    @Override
    public void onUpdate(int code, Object data) {
        if (code == 0) {
            BaseChatRoomActivity.BackgroundHolder.onBuddyLoaded(holder, roomId, activity, (Buddy) data);
        }
    }
}
