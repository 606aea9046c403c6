package com.velbetro.sayhi.profile;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;

/** Starts the online-state animation; run on a new thread, so it posts the start to the screen's thread. */
class AnimationRunnable implements Runnable {

	final Activity activity;
	final Drawable drawable;

	AnimationRunnable(Activity activity, Drawable drawable) {
		this.activity = activity;
		this.drawable = drawable;
	}

	@Override
	public void run() {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				((AnimationDrawable) drawable).start();
			}
		});
	}
}
