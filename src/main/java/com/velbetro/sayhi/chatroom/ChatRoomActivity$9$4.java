/*
 * Network toast, posted when a recording of 1 to 30 ends without network; nothing is sent.
 */
package com.velbetro.sayhi.chatroom;

import com.velbetro.sayhi.R;

import common.utils.AppUtils;

final class ChatRoomActivity$9$4 implements Runnable {
	final ChatRoomActivity$9 activity;

	ChatRoomActivity$9$4(ChatRoomActivity$9 o) {
		activity = o;
	}

	@Override
	public void run() {
		AppUtils.toastLong(activity.activity,
				R.string.error_network_not_available);
	}
}
