/*
 * Runs on the UI thread for LoadCallback. It wraps the decoded bitmap in an AvatarView, stores it
 * as the buddy's cachedDrawable so later showAvatar calls reuse it, and sets it on the view.
 * Exceptions are swallowed, leaving the view as it was.
 */
package com.melrabex.chatroulette.structs;

import android.graphics.Bitmap;

import common.customview.AvatarView;

final class SetBitmapRunnable implements Runnable {
	
	final LoadCallback callback;
	final Bitmap bitmap;
	
	SetBitmapRunnable(LoadCallback callback, Bitmap bitmap) {
		this.callback = callback;
		this.bitmap = bitmap;
	}
	
	@Override
	public void run() {
		
		try {
			callback.buddy.cachedDrawable = new AvatarView(callback.activity, bitmap, true, -1);
			callback.view.setImageDrawable(callback.buddy.cachedDrawable);
			
		} catch (Exception e) {
		}
	}

}
