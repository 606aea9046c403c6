/*
 * Long max-length toast, posted after onRecordComplete deletes a recording longer than 120.
 */
package com.velbetro.sayhi.chatroom;

import com.velbetro.sayhi.R;

import common.utils.AppUtils;

final class ChatRoomActivity$9$2 implements Runnable {
	final ChatRoomActivity$9 activity;

	ChatRoomActivity$9$2(ChatRoomActivity$9 o) {
		activity = o;
	}

	@Override
	public void run() {
		AppUtils.toastLong(activity.activity,
				R.string.error_limit_recorder_max_reached);
	}
}
