/*
 * An ObjectCallback that ignores both arguments and, each time onItem is called, resolves
 * pic_saved to text and shows it through AppUtils.showMessage on the held ChatGroupActivity.
 */
package com.velbetro.sayhi.chatview;

import app.ui.widget.ObjectCallback;

import com.velbetro.sayhi.ChatGroupActivity;
import com.velbetro.sayhi.R;

import common.utils.AppUtils;

/**
 * Notifies the user that a picture was saved.
 */
public final class PicSavedNotifier implements ObjectCallback {

	public final ChatGroupActivity activity;
	
	@Override
	public final void onItem(int arg0, Object arg1) {
		AppUtils.showMessage(activity, activity.getString(R.string.pic_saved));
	}

	public PicSavedNotifier(ChatGroupActivity c) {
		activity=c;
	}
	
}
