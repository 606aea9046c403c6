/*
 * UI-thread step after an image is saved: records its key, hides the add-image button at four
 * keys, registers the image with CategoryStore and shows upload progress.
 */
package com.velbetro.sayhi.chatroom;

import android.view.View;

import com.velbetro.sayhi.R;

final class ImageKeyUiUpdate implements Runnable {

	final ImageUploadTask outer;
	final String path;

	ImageKeyUiUpdate(ImageUploadTask imageUploadTask, String newKey) {
		this.outer = imageUploadTask;
		path = newKey;
	}

	@Override
	public final void run() {
		final int count = outer.activity.addImageKey(path);
		// Four images is the cap, and onClick checks the same limit.
		if (count == 4) {
			outer.activity.findViewById(R.id.add_image).setVisibility(
					View.GONE);
		}
		CategoryStore.addImage(outer.activity, path, outer.activity);
		outer.activity.smileyPanel.showProgress(outer.activity, true);
	}

}
