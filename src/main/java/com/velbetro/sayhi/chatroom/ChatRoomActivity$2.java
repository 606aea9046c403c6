/*
 * Sets the menu dialog's title to the buddy's name each time it is shown. showBuddyMenu registers
 * this inside a try, so a failed registration leaves the builder's title in place.
 */
package com.velbetro.sayhi.chatroom;

import android.app.Dialog;
import android.content.DialogInterface;

import com.melrabex.chatroulette.structs.Buddy;

final class ChatRoomActivity$2 implements
        DialogInterface.OnShowListener {
    final ChatRoomActivity activity;
    final Dialog dialog;
    final Buddy buddy;
    ChatRoomActivity$2(ChatRoomActivity activity, Dialog dialog, Buddy buddy) {
        this.activity = activity;
        this.dialog = dialog;
        this.buddy = buddy;
    }

    @Override public final void onShow(DialogInterface di) {
        dialog.setTitle(buddy.getName());
    }
}
