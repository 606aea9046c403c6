/*
 * Clears playing when a clip ends, whatever success says, so the next request from the receiver, a
 * list tap or playFetchedClip can start.
 */
package com.velbetro.sayhi.chatroom;

import com.melrabex.chatroulette.media.VoiceManager;

final class ChatRoomActivity$18 implements VoiceManager.PlayCallback {
    final ChatRoomActivity activity;

    ChatRoomActivity$18(ChatRoomActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onComplete(boolean success) {
        activity.playing = false;
    }
}
