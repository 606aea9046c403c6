/*
 * Starts the action flight for an "na" message. It passes the message's action, the
 * android.R.id.button2 view, and the current left and top of the sender's and target's figures to
 * flyAnimator.flyAction.
 */
package com.velbetro.sayhi.chatroom;

import android.view.View;

import com.melrabex.chatroulette.structs.ChatRoomMsg;

final class ChatRoomActivity$8 implements Runnable {
    final ChatRoomActivity activity;
    final View fromView;
    final View toView;
    final ChatRoomMsg msg;

    ChatRoomActivity$8(ChatRoomActivity aThis, ChatRoomMsg msg2, View fromV1, View toV1) {
        activity = aThis;
        msg = msg2;
        fromView = fromV1;
        toView = toV1;
    }

    @Override
    public void run() {
        activity.flyAnimator
                .flyAction(msg.getAction(),
                        activity.findViewById(android.R.id.button2),
                        fromView.getLeft(),
                        fromView.getTop(),
                        toView.getLeft(),
                        toView.getTop());
    }
}
