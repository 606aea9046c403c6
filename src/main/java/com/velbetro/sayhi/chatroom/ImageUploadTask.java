/*
 * Background job started from onActivityResult. It saves the selected image from the result intent
 * and hands the key to the UI thread. It then reads the big and small image files and starts the
 * upload, whose outcome comes back through UploadCallback.
 */
package com.velbetro.sayhi.chatroom;

import android.content.Intent;

import com.velbetro.sayhi.ProtocolParser;
import com.velbetro.sayhi.AppConfig;

import common.utils.AppUtils;
import common.utils.LogUtils;

import java.io.File;

final class ImageUploadTask implements Runnable {

	final InfoTopicActivity activity;
	final Intent data;

	ImageUploadTask(InfoTopicActivity infoTopicActivity, Intent intent) {
		this.activity = infoTopicActivity;
		this.data = intent;
	}

	@Override
	public final void run() {
		try {
			final String path = AppUtils.saveSelectedImage(activity, this.data, true);

			// Without a saved path there is nothing to show or upload.
			if (path == null) {
				return;
			}
			activity.runOnUiThread(new ImageKeyUiUpdate(this, path));

			final byte[] smallImageBytes = AppUtils.readFileFully(new File(ProtocolParser.getPicSmallFilePath(path)));

			final byte[] bigImageBytes = AppUtils.readFileFully(new File(
					AppConfig.picDir + path));

			activity.uploader.uploadImages(bigImageBytes, smallImageBytes,
					new UploadCallback(this, path));

		} catch (Exception e) {
			// An exception in saving, reading or starting the upload is logged, and no upload is
			// started.
			LogUtils.logException("InfoTopicAct", e);
		}
	}

}
