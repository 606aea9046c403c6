/*
 * Applies an upload outcome on the UI thread. On success it files the returned ParseFile array in
 * CategoryStore under the image key and marks the key uploaded; on failure it shows a toast and
 * hides the progress indicator.
 */
package com.velbetro.sayhi.chatroom;

import com.parse.ParseFile;
import com.velbetro.sayhi.R;

import common.utils.AppUtils;

final class UploadResultUpdate implements Runnable {

	final UploadCallback outer;
	final int resultCode;
	final Object result;

	UploadResultUpdate(UploadCallback uc, int statusCode, Object obj) {
		outer = uc;
		resultCode = statusCode;
		result = obj;
	}

	@Override
	public final void run() {
		try {
			// Success needs status 0 and a non-null result; if the result cannot be cast to
			// ParseFile[], control lands in the empty catch below.
			if (resultCode == 0 && result != null) {
				outer.outer.activity.smileyPanel.showProgress(outer.outer.activity, false);
				new StringBuilder("uplod ok!! small key:")
						.append(outer.path);
				CategoryStore.uploadedImages.put(outer.path, (ParseFile[]) result);
				CategoryStore.markUploaded(outer.outer.activity, outer.path);
			} else if (resultCode == 886) {
				((Integer) result).intValue();
			} else {
				// A String result is shown as the error text, and anything else gets the generic
				// send-failed message.
				if (result != null && result instanceof String) {
					AppUtils.showToast(outer.outer.activity, (String) result);
				} else {
					AppUtils.showToast(outer.outer.activity,
							R.string.msg_status_send_failed);
				}
				outer.outer.activity.smileyPanel.showProgress(outer.outer.activity, false);
			}
		} catch (Exception ignore) {
		}
	}

}
