/*
 * Deletes a picture and its related files, asks the media store to rescan, then returns RESULT_OK
 * to the caller with the extras it was started with. The picture path is the string form of the
 * launching intent's data Uri.
 */
package com.velbetro.sayhi.profile;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.velbetro.sayhi.ProtocolParser;

import java.io.File;

class DeleteImageClickListener implements View.OnClickListener {
	DeleteImageClickListener(final AppCompatActivity act) {
		activity = act;
	}

	private final AppCompatActivity activity;

	@Override
	public void onClick(final View v) {
		final String fullPicUrl = activity.getIntent().getData().toString();
		new File(fullPicUrl).delete();
		new File(ProtocolParser.makeSmallPicName(fullPicUrl)).delete();
		// This .jpg copy has the same name that SharePicClickListener writes when sharing, so it
		// is removed together with the picture.
		File file = new File(fullPicUrl + ".jpg");
		if (file.exists()) {
			file.delete();
		}

		try {
			activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED,			                                  Uri.parse(
					                                  "file://"
			                                  +Environment.getExternalStorageDirectory())));
		}
		catch (final Exception e) {
			// fall back to scanning the single file when the broadcast is refused
			MediaScannerConnection.scanFile(activity, new String[]{fullPicUrl + ".jpg"},
			                                null, new MediaScannerConnection.OnScanCompletedListener(){

				@Override
				public void onScanCompleted(final String path, final Uri uri) {
				}
			});
		}

		final Intent data = new Intent();
		// Both extras are passed back unchanged from the launching intent. A missing chrl.dt comes
		// back as -1, and a missing chrl.dt2 comes back as null.
		data.putExtra("chrl.dt", activity.getIntent().getLongExtra("chrl.dt", -1));
		data.putExtra("chrl.dt2", activity.getIntent().getStringExtra("chrl.dt2"));
		activity.setResult(Activity.RESULT_OK, data);
		activity.finish();
	}
}
