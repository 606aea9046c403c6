/*
 * Receives results of sends made through onContentSelected and moves them to the UI thread, where
 * ChatRoomActivity$1$1 touches the adapter and shows dialogs or toasts.
 */
package com.velbetro.sayhi.chatroom;

import android.os.RemoteException;

import com.velbetro.sayhi.ResultCallback;

final class ChatRoomActivity$1 extends ResultCallback {
	final ChatRoomActivity activity;
	ChatRoomActivity$1(ChatRoomActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public final void onResult(final int dataIntRet, final String dataStrRet)
			throws RemoteException {
		activity.runOnUiThread(new ChatRoomActivity$1$1(this, dataIntRet, dataStrRet));
	}
}
