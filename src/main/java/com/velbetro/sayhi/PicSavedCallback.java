/*
 * Shows the picture-saved message on the capture activity for any result, ignoring the state code
 * and the returned object.
 */
package com.velbetro.sayhi;

import app.ui.widget.ObjectCallback;
import common.utils.AppUtils;

public final class PicSavedCallback implements ObjectCallback {

	public final VideoCaptureApi21Activity activity;

	public PicSavedCallback(VideoCaptureApi21Activity activity) {
		this.activity = activity;
	}

	@Override
	public final void onItem(int state, Object obj) {
		AppUtils.showLongMessage(activity,activity.getString(R.string.pic_saved));
	}

}
