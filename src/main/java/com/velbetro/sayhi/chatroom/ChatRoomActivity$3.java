/*
 * Click handler for action dialog 1943. Index 0 sends "kiss", 1 sends "heart" and any other index
 * sends "hammer", as a room action from this room to the static selectedBuddy. Nothing is sent
 * while ServiceBridge has no instance or no buddy is selected.
 */
package com.velbetro.sayhi.chatroom;

import android.content.DialogInterface;

import com.velbetro.sayhi.ServiceBridge;

final class ChatRoomActivity$3 implements DialogInterface.OnClickListener {
    final ChatRoomActivity activity;
    ChatRoomActivity$3(ChatRoomActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog,
                              int which) {
        String action = "kiss";
        if (which == 0) {
            action = "kiss";
        } else if (which == 1) {
            action = "heart";
        } else {
            action = "hammer";
        }
        final ServiceBridge si = ServiceBridge
                .getInstance();
        if ((si != null) && (ChatRoomActivity.selectedBuddy != null)) {
            si.sendChatRoomAction(activity, activity.roomBuddy
                            .getHiNo(),
                    ChatRoomActivity.selectedBuddy.getHiNo(),
                    action);

        }
    }
}
