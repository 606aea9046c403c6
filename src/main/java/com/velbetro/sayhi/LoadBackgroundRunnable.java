/*
 * Follows the same steps as ImageFileLoader but for a text view's background. It downloads the
 * image to the private file fileName, decodes it, caches the drawable in ThemeUtils.namedDrawables
 * under that name, and sets it as the background from the UI thread.
 */
package com.velbetro.sayhi;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.widget.TextView;

import com.melrabex.chatroulette.plugin.ThemeUtils;
import common.utils.AppUtils;

import java.io.FileInputStream;

class LoadBackgroundRunnable implements Runnable {

	final Activity activity;
	final String url;
	final String fileName;
	final TextView textView; 
	LoadBackgroundRunnable(Activity activity, String url, String fileName, TextView textView) {
		this.activity = activity;
		this.url = url;
		this.fileName = fileName;
		this.textView = textView;
	}
	@Override
	public void run() {
		try {
			AppUtils.downloadThumbnail(activity, url, fileName);
			FileInputStream fis = this.activity.openFileInput(this.fileName);
			Bitmap bm = BitmapFactory.decodeStream(fis);
			fis.close();
			// A null bitmap means the file could not be decoded, so the zwink fallback is posted
			// and the cache is left untouched; any exception in downloading or reading does the
			// same.
			if (bm == null) {
				activity.runOnUiThread(new FallbackBackgroundSetter(this));
				return;
			}
			final BitmapDrawable drawable = new BitmapDrawable(this.activity.getResources(), bm);
			ThemeUtils.namedDrawables.put(fileName, drawable);
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					textView.setBackgroundDrawable(drawable);
				}
			});
		} catch (Exception e) {
			activity.runOnUiThread(new FallbackBackgroundSetter(this));
		}
	}
	

}
