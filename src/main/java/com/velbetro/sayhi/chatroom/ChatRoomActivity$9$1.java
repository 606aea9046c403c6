/*
 * Shows a reported volume as the level of savedMicDrawable; nothing happens while that is null, as
 * in the cancel area.
 */
package com.velbetro.sayhi.chatroom;

final class ChatRoomActivity$9$1 implements Runnable {
	final int volume;
	final ChatRoomActivity$9 outer;

	ChatRoomActivity$9$1(ChatRoomActivity$9 o, int i) {
		outer = o;
		volume = i;
	}

	@Override
	public final void run() {
		if (outer.activity.savedMicDrawable != null) {
			outer.activity.savedMicDrawable.setLevel(volume);
		}
	}
}
