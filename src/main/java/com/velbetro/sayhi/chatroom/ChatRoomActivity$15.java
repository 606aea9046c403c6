/*
 * When the message drawer closes, its first child gets the themed closed drawable and the keyboard
 * is hidden for the text field. onCreate passes the activity itself as both constructor arguments.
 */
package com.velbetro.sayhi.chatroom;

import android.app.Activity;
import android.widget.SlidingDrawer;

import com.melrabex.chatroulette.plugin.ThemeUtils;
import com.velbetro.sayhi.R;

import common.utils.AppUtils;

final class ChatRoomActivity$15 implements SlidingDrawer.OnDrawerCloseListener {
    final ChatRoomActivity activity;
    final Activity context;

    ChatRoomActivity$15(ChatRoomActivity activity, Activity context1) {
        this.activity = activity;
        context = context1;
    }

    @Override
    public final void onDrawerClosed() {
        activity.drawer.getChildAt(0).setBackgroundDrawable(ThemeUtils
                .getThemedDrawable(activity, R.drawable.zchdrawerclosed));
        AppUtils.hideKeyboard(context, activity.inputText);
    }
}
