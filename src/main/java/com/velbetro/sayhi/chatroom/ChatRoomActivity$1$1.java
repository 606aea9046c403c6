/*
 * Runs on the UI thread with a content-send result from ChatRoomActivity$1. It refreshes the
 * message list, then acts on the code: 0 plays the animation named by the result text, 120 opens
 * the not-enough-points dialog, and any other code shows a long send-failed toast.
 */
package com.velbetro.sayhi.chatroom;

import app.dialog.DialogFactory;
import com.velbetro.sayhi.ChatHelper;
import com.velbetro.sayhi.R;

import common.utils.AppUtils;
import common.utils.ErrorLog;

final class ChatRoomActivity$1$1 implements Runnable {
	final ChatRoomActivity$1 outer;
	final int resultCode;
	final String resultText;
	ChatRoomActivity$1$1( ChatRoomActivity$1 o, int i, String s) {
		outer = o;
		resultCode = i;
		resultText = s;
	}
	@Override
	public final void run() {
		new StringBuilder("got update callback! dataIntRet:")
				.append(resultCode);
		try {
			outer.activity.adapter.notifyDataSetChanged();
			ChatRoomActivity ac = outer.activity;
			if (resultCode == 0) {
				ChatHelper.showAnimation(ac, resultText);
			} else if (resultCode == 120) {
				DialogFactory.showNotEnoughPointsDialog(ac);
			} else {
				AppUtils.toastLong(ac, R.string.send_failed);
			}
		} catch (Exception e) {
			// A failure in the refresh or the feedback is only logged, and the result is dropped.
			ErrorLog.log("ChatRoomActivity",
					"ERROR in notifyDatasetchanged", e);
		}
	}
}
