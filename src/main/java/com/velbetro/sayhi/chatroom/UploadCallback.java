/*
 * Forwards the ImageUploader outcome to the UI thread as an UploadResultUpdate and keeps the image
 * key so the result is filed under it.
 */
package com.velbetro.sayhi.chatroom;

import com.melrabex.chatroulette.base.ResultCallback;

final class UploadCallback implements ResultCallback {

	final ImageUploadTask outer;
	final String path;

	UploadCallback(ImageUploadTask l, String smallKey) {
		this.outer = l;
		this.path = smallKey;

	}

	@Override
	public final void onResult(final int statusCode, final Object result) {
		outer.activity.runOnUiThread(new UploadResultUpdate(this, statusCode, result));
	}

}
