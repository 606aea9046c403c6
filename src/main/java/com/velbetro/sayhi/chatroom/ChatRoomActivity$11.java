/*
 * On each press in the text field, closes the input panel if it is showing; returning false leaves
 * the EditText to handle the touch as usual.
 */
package com.velbetro.sayhi.chatroom;

import android.view.MotionEvent;
import android.view.View;

final class ChatRoomActivity$11 implements View.OnTouchListener {
	final ChatRoomActivity activity;
	ChatRoomActivity$11(ChatRoomActivity activity) {
		this.activity = activity;
	}

	@Override
	public final boolean onTouch(View arg0, MotionEvent arg1) {
		if (arg1.getAction() == MotionEvent.ACTION_DOWN) {
			if (activity.isPanelShowing()) {
				activity.togglePanel();
			}
		}
		return false;
	}
}
