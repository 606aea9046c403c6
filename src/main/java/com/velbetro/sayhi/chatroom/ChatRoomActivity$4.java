/*
 * No button of entry-points dialog 1300: declining to pay closes the chat room by finishing the
 * activity.
 */
package com.velbetro.sayhi.chatroom;

import android.content.DialogInterface;

final class ChatRoomActivity$4 implements DialogInterface.OnClickListener {
    final ChatRoomActivity activity;
    ChatRoomActivity$4(ChatRoomActivity activity) {
        this.activity = activity;
    }

    @Override public final void onClick(DialogInterface dialog, int which) {
        activity.finish();
    }
}
