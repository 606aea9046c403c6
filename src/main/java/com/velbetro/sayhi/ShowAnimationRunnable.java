/*
 * Runs on the UI thread for AnimateViewRunnable, making the view visible before starting its
 * animation; any exception is swallowed.
 */
package com.velbetro.sayhi;

import android.view.View;

class ShowAnimationRunnable implements Runnable {
	private final AnimateViewRunnable runnable;

	ShowAnimationRunnable(AnimateViewRunnable runnable) {
		this.runnable = runnable;
	}

	@Override
	public void run() {
		try {
			this.runnable.view.setVisibility(View.VISIBLE);
			this.runnable.view.startAnimation(runnable.animation);
		} catch (Exception ignored) {
		}
	}
}
