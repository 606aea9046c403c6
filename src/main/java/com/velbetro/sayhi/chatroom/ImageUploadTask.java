package com.velbetro.sayhi.chatroom;

import android.content.Intent;

import com.velbetro.sayhi.ImageFiles;
import com.velbetro.sayhi.AppDirs;

import common.utils.CommonUtils;
import common.utils.LogUtils;

import java.io.File;

/**
 * Runs on a worker thread. It saves the returned media, shows it, then uploads the large and small
 * copies.
 */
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
			final String path = CommonUtils.saveMediaResult(activity, this.data, true);

			// Null means nothing was saved, so no key is added.
			if (path == null) {
				return;
			}
			// Posted before the files are read, so the thumbnail shows while the upload runs.
			activity.runOnUiThread(new ImageKeyUiUpdate(this, path));

			final byte[] smallImageBytes = CommonUtils.readFileBytes(new File(AppDirs.imageDir + path));

			final byte[] bigImageBytes = CommonUtils.readFileBytes(new File(
					ImageFiles.getLargeImagePath(path)));

			activity.uploader.uploadImages(bigImageBytes, smallImageBytes,
					new UploadCallback(this, path));

		} catch (Exception e) {
			// Failures are only logged, and no upload callback follows.
			LogUtils.logException("InfoTopicAct", e);
		}
	}

}
