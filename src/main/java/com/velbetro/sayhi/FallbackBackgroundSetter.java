/*
 * Posted to the UI thread by LoadBackgroundRunnable when loading fails, putting the zwink drawable
 * behind its text view.
 */
package com.velbetro.sayhi;

class FallbackBackgroundSetter implements Runnable {

	final LoadBackgroundRunnable loader;

	FallbackBackgroundSetter(LoadBackgroundRunnable runnable) {
		this.loader = runnable;
	}
	@Override
	public void run() {
		loader.textView.setBackgroundDrawable(loader.activity.getResources().getDrawable(R.drawable.zwink));
	}
	
}
