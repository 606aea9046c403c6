/*
 * Too-short toast, posted when a recording ends with a duration of 0 or less.
 */
package com.velbetro.sayhi.chatroom;

import com.velbetro.sayhi.R;

import common.utils.AppUtils;

final class ChatRoomActivity$9$5 implements Runnable {
	final ChatRoomActivity$9 activity;

	ChatRoomActivity$9$5(ChatRoomActivity$9 o) {
		activity = o;
	}

	@Override
	public void run() {
		AppUtils.toast(activity.activity,
				R.string.talk_warning_too_short);
	}
}
