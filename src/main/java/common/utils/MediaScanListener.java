/*
 * Passes the Uri of a finished media scan to the callback with code 0, and makes no call when
 * there is no callback or no Uri.
 */
package common.utils;

import android.media.MediaScannerConnection;
import android.net.Uri;

import app.ui.widget.ObjectCallback;

class MediaScanListener implements MediaScannerConnection.OnScanCompletedListener {

	final ObjectCallback callback;
	MediaScanListener(ObjectCallback callback) {
		this.callback = callback;
	}
	
	@Override
	public void onScanCompleted(String s, Uri uri) {
		if (callback!=null && uri!=null) {
			callback.onItem(0, uri);
		}
	}
}
