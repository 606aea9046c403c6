/*
 * An ObjectCallback that ignores both of its arguments and shows the pic_saved toast on the given
 * ChatGroupActivity each time onItem is called.
 */
package com.velbetro.sayhi.chatview;

import app.ui.widget.ObjectCallback;

import com.velbetro.sayhi.ChatGroupActivity;
import com.velbetro.sayhi.R;

import common.utils.AppUtils;

public final class PicSavedCallback implements ObjectCallback {

	public final ChatGroupActivity activity;
	
	@Override
	public final void onItem(int arg0, Object arg1) {
		AppUtils.showToast(activity, R.string.pic_saved);			
	}

	public PicSavedCallback(ChatGroupActivity app) {
		activity=app;
	}
	
}
