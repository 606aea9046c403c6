/*
 * Posted to the UI thread by ImageFileLoader when loading fails, showing the zwink drawable in its
 * image view.
 */
package com.velbetro.sayhi;

class FallbackImageSetter implements Runnable {

	final ImageFileLoader loader;

	FallbackImageSetter(ImageFileLoader runnable) {
		this.loader = runnable;
	}
	@Override
	public void run() {
		loader.imageView.setImageDrawable(loader.activity.getResources().getDrawable(R.drawable.zwink));
	}
	
}
