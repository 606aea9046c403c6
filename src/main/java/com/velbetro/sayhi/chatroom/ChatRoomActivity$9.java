/*
 * Recorder callback created by initRecorder. Volume reports move to the UI thread, and a finished
 * recording is judged by duration. 0 or less is too short, and above 30 is deleted with a limit
 * toast. 1 to 30 is sent to the room when the network is up and recordInRange is true, or deleted
 * after a cancel; for example, 30 is sent and 31 deleted.
 */
package com.velbetro.sayhi.chatroom;

import com.melrabex.chatroulette.media.VoiceManager;
import com.melrabex.chatroulette.media.VoiceManager;
import com.velbetro.sayhi.ChatHelper;
import com.velbetro.sayhi.ServiceBridge;

import common.utils.AppUtils;

final class ChatRoomActivity$9 implements VoiceManager.RecordCallback {
	final ChatRoomActivity activity;

	ChatRoomActivity$9(ChatRoomActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onVolume(final int volume) {
		activity.runOnUiThread(new ChatRoomActivity$9$1(this, volume));
	}

	@Override
	public final void onRecordComplete(int duration, byte[] data) {
		if (duration > 0) {
			if (duration > 120) {
				activity.recorder.deleteFile(ChatHelper.recordPath);
				activity.m_handler.post(new ChatRoomActivity$9$2(this));
			} else if (duration > 30) {
				activity.recorder.deleteFile(ChatHelper.recordPath);
				activity.m_handler.post(new ChatRoomActivity$9$3(this));
			} else {
				// ChatHelper.recordPath was set by the press in ChatRoomActivity$13 and names the
				// file sent or deleted here.
				if (AppUtils.isNetworkAvailable(activity)) {
					if (activity.recordInRange) {
						final ServiceBridge si = ServiceBridge.getInstance();
						si.sendChatRoomVoice(activity, activity.roomBuddy.getHiNo(),
								duration, ChatHelper.recordPath);
					} else {
						// recording was cancelled
						try {
							activity.recorder.deleteFile(ChatHelper.recordPath);
						} catch (Exception ignored) {
						}
					}
				} else {
					activity.m_handler.post(new ChatRoomActivity$9$4(this));
				}
			}
		} else {
			activity.m_handler.post(new ChatRoomActivity$9$5(this));
		}
	}
}
