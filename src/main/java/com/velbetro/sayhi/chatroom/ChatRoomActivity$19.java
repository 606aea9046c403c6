/*
 * Handles the buddy menu built in showBuddyMenu, whose item order gives the index. 0 opens the
 * profile, 1 opens action dialog 1943, 2 sends a gift in this room, and any other index reports
 * the buddy.
 */
package com.velbetro.sayhi.chatroom;

import android.content.DialogInterface;

import com.melrabex.chatroulette.structs.Buddy;
import com.melrabex.chatroulette.structs.ChatRoomMsg;
import com.velbetro.sayhi.ChatHelper;
import com.velbetro.sayhi.ReportDialog;

import common.utils.Navigator;

final class ChatRoomActivity$19 implements
        DialogInterface.OnClickListener {
    final ChatRoomActivity activity;
    final Buddy buddy;
    ChatRoomActivity$19(ChatRoomActivity
                                activity, Buddy buddy) {
        this.activity = activity;
        this.buddy = buddy;
    }

    @Override
    public final void onClick(DialogInterface dialog,
            int which) {
        if (which == 0) {
            // profile

            Navigator.openBuddyProfile(activity,
                    buddy);
        } else if (which == 1) {
            activity.showDialog(1943);
        } else if (which == 2) {

            // send gift
            ChatHelper.sendGift(activity,buddy,activity.roomBuddy.getHiNo());

        } else {
            // report
            ChatHelper.reportBuddy(buddy.getHiNo());
            // Collects every listed message sent by the buddy, one per line, from what the adapter
            // holds at that moment; for example, "hi" and "bye" give "hi\nbye\n".
            final StringBuilder s = new StringBuilder();
            final int count = activity.adapter.getCount();
            for (int i = 0; i < count; i++) {
                ChatRoomMsg m = activity.adapter
                        .getMessage(i);
                if (m.getFrom()
                        .equals(buddy.getHiNo())) {
                    s.append(m.getContent()).append("\n");
                }
            }

            (new ReportDialog(
                    activity, s.toString())).show();
        }
    }
}
