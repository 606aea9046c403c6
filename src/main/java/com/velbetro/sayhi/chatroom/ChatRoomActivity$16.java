/*
 * When the message drawer opens, its first child gets the themed opened drawable. The keyboard is
 * left alone, matching onClick, which hides it only while the drawer is closed.
 */
package com.velbetro.sayhi.chatroom;

import android.widget.SlidingDrawer;

import com.melrabex.chatroulette.plugin.ThemeUtils;
import com.velbetro.sayhi.R;

final class ChatRoomActivity$16 implements SlidingDrawer.OnDrawerOpenListener {
    final ChatRoomActivity activity;
    ChatRoomActivity$16(ChatRoomActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onDrawerOpened() {
        activity.drawer.getChildAt(0).setBackgroundDrawable(ThemeUtils
                .getThemedDrawable(activity, R.drawable.zchdraweropened));
    }
}
