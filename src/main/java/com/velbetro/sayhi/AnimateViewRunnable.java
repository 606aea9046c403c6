/*
 * Waits 100 ms on whatever thread runs it, then posts a ShowAnimationRunnable to the activity's UI
 * thread to reveal and animate the view.
 */
package com.velbetro.sayhi;

import android.app.Activity;
import android.view.View;
import android.view.animation.Animation;

class AnimateViewRunnable implements Runnable {
	final Activity activity;
	final View view;
	final Animation animation;

	AnimateViewRunnable(Activity activity, View view, Animation animation) {
		this.activity = activity;
		this.view = view;
		this.animation = animation;
	}

	@Override
	public void run() {
		 try {
			 Thread.sleep(100);
			 // If the sleep is interrupted, the empty catch swallows it and the animation is never
			 // posted.
			 this.activity.runOnUiThread(new ShowAnimationRunnable(this));
		 } catch(Exception ignored) {  }
	}
}
