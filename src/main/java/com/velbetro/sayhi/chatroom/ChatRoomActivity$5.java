/*
 * Yes button of entry-points dialog 1300. It announces presence with the room info's key and the
 * entryPoints value that the receiver parsed for event 122; onStart makes the same call with 0
 * points. Nothing is sent while ServiceBridge has no instance.
 */
package com.velbetro.sayhi.chatroom;

import android.content.DialogInterface;

import com.velbetro.sayhi.ServiceBridge;

final class ChatRoomActivity$5 implements DialogInterface.OnClickListener {
    final ChatRoomActivity activity;
    ChatRoomActivity$5(ChatRoomActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog,
                              int which) {
        final ServiceBridge si = ServiceBridge
                .getInstance();
        if (si != null) {
            si.setChatRoomPresence(activity.roomBuddy
                            .getHiNo(), activity.roomBuddy
                            .getRoomInfo().getKey(), true,
                    activity.entryPoints);
        }
    }
}
