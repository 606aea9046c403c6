package com.velbetro.sayhi.chatroom;

import com.melrabex.chatroulette.media.PlayListener;

final class ChatRoomActivity$18 implements PlayListener {
    final ChatRoomActivity activity;

    ChatRoomActivity$18(ChatRoomActivity activity) {
        this.activity = activity;
    }

    /**
     * Clears the flag whether playback succeeded or not, so the next clip can play.
     */
    @Override
    public final void onPlayFinished(boolean success) {
        activity.playing = false;
    }
}
