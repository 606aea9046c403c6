/*
 * Loads a thumbnail off the UI thread. It downloads the image into the app's private file named
 * fileName, decodes it into a BitmapDrawable and caches it in ThemeUtils.scaledDrawables under
 * that name. It then sets the drawable on the image view from the UI thread.
 */
package com.velbetro.sayhi;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.melrabex.chatroulette.plugin.ThemeUtils;
import common.utils.AppUtils;

import java.io.FileInputStream;

class ImageFileLoader implements Runnable {

	final Activity activity;
	final String url;
	final String fileName;
	final ImageView imageView;
	
	ImageFileLoader(final Activity activity, final String url, final String fileName, final ImageView imageView) {
		this.activity = activity;
		this.url = url;
		this.fileName = fileName;
		this.imageView = imageView;
	}

	@Override
	public void run() {
		
		try {
			AppUtils.downloadThumbnail(activity, url, fileName);
	
			FileInputStream fis = activity.openFileInput(fileName);
			Bitmap bm = BitmapFactory.decodeStream(fis);
			fis.close();
			// decodeStream gives null when the file is not a readable image, so the fallback is
			// posted and nothing is cached; download, file or decode exceptions reach the same
			// fallback through the catch.
			if (bm == null) {
				activity.runOnUiThread(new FallbackImageSetter(this));
				return;
			}
			final BitmapDrawable drawable = new BitmapDrawable(activity.getResources(), bm);
			
			ThemeUtils.scaledDrawables.put(fileName, drawable);
	
			activity.runOnUiThread(new Runnable() {
				public void run() {
					imageView.setImageDrawable(drawable);
				}
			});
		} catch (Exception e) {
			activity.runOnUiThread(new FallbackImageSetter(this));
		}
	
	}
}
