/*
 * Uploads a new profile background photo, or asks the server to delete one, and handles the answer
 * on the UI thread. A returned image name becomes the local cache key and is added to the photo
 * manager. Any error deletes the local file, and known codes are mapped to messages.
 */
package com.velbetro.sayhi.profile;

import android.util.Log;

import com.velbetro.sayhi.AppConfig;
import com.velbetro.sayhi.AppPrefs;
import com.velbetro.sayhi.R;
import com.velbetro.sayhi.ServiceStub;

import app.net.upload.BackgroundRequest;

import common.utils.AppUtils;

import java.io.File;

class UploadImageTask implements Runnable {
	UploadImageTask(final MyProfileActivity a, final boolean e,
	                final File f,
	                final String n) {
		activity = a;
		toBeDeleted = e;
		bg = f;
		name = n;
	}
	private final MyProfileActivity activity;
	private final boolean toBeDeleted;
	private final File bg;
	private final String name;
	
	public void run() {
		// bg may be null only when toBeDeleted is true, because otherwise bg.exists() is called on
		// it.
		if (toBeDeleted || (!toBeDeleted && bg.exists())) {

			BackgroundRequest request;
			request = new BackgroundRequest(ServiceStub.hiNo, bg, toBeDeleted, name);
			
			final int result = request.execute();

			activity.runOnUiThread(new Runnable(){

				@Override
				public void run() {
	
					if (result == 0) {
						final String origPicName = request.getBackgroundUrl();
						//判断是否有图片链接返回。删除图片没有。
						if (origPicName != null && origPicName.length() > 0) {
							// The cache path is cacheDir joined directly with the md5 of the
							// returned name. The uploaded file is renamed to that path, so it is
							// stored locally under the returned name's key.
							final String orgLocalCache = AppConfig.cacheDir+ AppUtils.md5(origPicName);
							AppPrefs.saveBackupPath(activity, origPicName);
							if(bg!=null) {
								bg.renameTo(new File(orgLocalCache));
							}
							activity.photoManager.addPhoto(origPicName);
						}
						else {
							if(bg!=null) {
								bg.delete(); //报错要将照片删除。
								Log.e("MyProfileActivity", "error img link is null!!!");
							}
						}
					}
					else {
						if(bg!=null) {
							bg.delete(); //报错要将照片删除。
						}
						if (result == 101) {
							AppUtils.showToast(activity, R.string.error_no_user_found);
						}
						else if (result == 111) {
							AppUtils.showToast(activity, R.string.vip_only);
						}
						else if (result == 122) {
							AppUtils.showToast(activity, R.string.error_size_exceed);
						}
						else if (result == 123) {
							AppUtils.showToast(activity, R.string.error_daily_limit_reached);
						}
						else {
							// Codes not listed above are shown raw; for example, 57 gives
							// "Error:57".
							AppUtils.showLongMessage(activity, "Error:"+ result);
						}
					}
				}
			});
		}
		else {
			Log.e(TAG, "error file not exist!!! ERROR");
		}
	}

	private static final String TAG = "MyProfileActivity";
}
