/*
 * Applies a bitmap that FileLoadTask decoded off the UI thread. It is posted to the UI thread, and
 * run fades the bitmap into the task's view through Buddy.fadeInBitmap.
 */
package com.melrabex.chatroulette.structs;

import android.graphics.Bitmap;

final class ApplyBitmapRunnable implements Runnable {
	
	final FileLoadTask task ;
	final Bitmap bitmap;
	
	
	ApplyBitmapRunnable(FileLoadTask task, Bitmap bitmap) {
		this.task = task;
		this.bitmap =bitmap;
	}
	@Override
	public void run() {
		task.buddy.fadeInBitmap(task.activity, task.view,bitmap);
		
	}
}
