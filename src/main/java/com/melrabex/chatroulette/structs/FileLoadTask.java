/*
 * Decodes an avatar file off the UI thread for Buddy.loadAvatarFromFile, which queues it on
 * ServiceStub.executor. The bitmap is stored in the shared cache under the buddy's id before
 * ApplyBitmapRunnable fades it into the view on the UI thread, so later calls find it in the
 * cache.
 */
package com.melrabex.chatroulette.structs;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import app.util.Logger;

import com.velbetro.sayhi.ServiceStub;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;

final class FileLoadTask implements Runnable {
	
	final Buddy buddy;
	final File file;
	final Activity activity;
	final ImageView view;
	
	FileLoadTask(Buddy buddy, File file, Activity activity, ImageView view) {
		this.buddy = buddy;
		this.file = file;
		this.activity = activity;
		this.view =view;
	}
	
	@Override
	public void run() {
		try {
			BufferedInputStream bis = new BufferedInputStream(new FileInputStream(file));
			Bitmap bitmap = null;
			bitmap= BitmapFactory.decodeStream(bis);

			try{bis.close(); } catch (Exception  e){}

			// A file that does not decode leaves the view as it was, and read errors are only
			// logged.
			if (bitmap != null) {
				ServiceStub.cacheBitmap(buddy.buddyId,bitmap);

				activity.runOnUiThread(new ApplyBitmapRunnable(FileLoadTask.this , bitmap));
			}
		} catch (Exception e) {
			Logger.error("Bdy", e);
		} 
	}

}
