/*
 * Copies the shown picture to a .jpg file beside it, asks the media store to pick up the copy, and
 * opens a share chooser for it with a fixed subject and text. Any failure along the way is logged
 * and no chooser opens.
 */
package com.velbetro.sayhi.profile;

import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import app.util.Logger;

import common.utils.AppUtils;

import java.io.File;

class SharePicClickListener implements View.OnClickListener {
	private final AppCompatActivity activity;

	SharePicClickListener(AppCompatActivity act) {
		activity = act;
	}

	@Override
	public void onClick(View v) {
		try {
			final String fullPicUrl = activity.getIntent().getData().toString();
			// The copy's name is the original path with .jpg appended, which is the same name
			// DeleteImageClickListener removes.
			AppUtils.copyFileByPath(fullPicUrl, fullPicUrl + ".jpg");
			try {
				activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED,				                                  Uri.parse(
						                                  "file://"
				                                  +Environment.getExternalStorageDirectory())));
			}
			catch (final Exception e) {
				// When the broadcast throws, only the new copy is scanned, and the completion
				// callback does nothing.
				MediaScannerConnection.scanFile(activity, new String[]{fullPicUrl + ".jpg"},				                                null, new MediaScannerConnection.OnScanCompletedListener(){

					@Override
					public void onScanCompleted(final String path, final Uri uri) {
					}
				});
			}

			Intent it = new Intent(Intent.ACTION_SEND);

			// Data and EXTRA_STREAM both point at the copy, as a content Uri of the app's
			// FileProvider that the chosen app may read (a file Uri throws from Android 7 on).
			final Uri copy = FileProvider.getUriForFile(activity,
					activity.getPackageName() + ".fileprovider", new File(fullPicUrl + ".jpg"));
			it.setDataAndType(copy, "image/jpeg");
			// The read grant lets the app chosen in the chooser open the content Uri without
			// holding its own storage permission.
			it.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

			it.putExtra(Intent.EXTRA_SUBJECT, "Check out SayHi!");

			it.putExtra(Intent.EXTRA_TEXT, "Taken with SayHi! for Android");

			it.putExtra(Intent.EXTRA_STREAM, copy);

			activity.startActivity(Intent.createChooser(it, "Share Image"));
		}
		catch (final Exception e) {
			Logger.error("ImgViewAct2","ERROR in share pic",e);
		}
	}
}
