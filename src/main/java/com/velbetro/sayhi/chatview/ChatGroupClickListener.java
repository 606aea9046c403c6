package com.velbetro.sayhi.chatview;

import android.content.DialogInterface;

import com.velbetro.sayhi.ActivityHelper;
import com.velbetro.sayhi.ChatGroupActivity;
import com.velbetro.sayhi.ProtocolParser;

/**
 * The message dialog of the group chat (before popup menus): entry 0 copies the message, entry 1 deletes it.
 */
class ChatGroupClickListener implements DialogInterface.OnClickListener {
    final ChatGroupActivity activity;
    final String message;
    final int position;

    ChatGroupClickListener(GroupMemberMenuBridge bridge, ChatGroupActivity a, String message, int position) {
        this.activity = a;
        this.message = message;
        this.position = position;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (which == 0) {
            ActivityHelper.copyText(activity, ProtocolParser.buildMessageText(activity, message));
        } else if (which == 1) {
            if (ActivityHelper.deleteMessage(activity.getContentResolver(), activity.currentGroup.getGroupId(),
                    activity.messageAdapter.getItemId(position)) > 0) {
                activity.messageAdapter.removeMessage(position);
            }
        }
    }
}
