/*
 * Handles the choice made in the add-image dialog and starts either the camera or the image picker
 * through ChatMedia.
 */
package com.velbetro.sayhi.chatroom;

import android.content.DialogInterface;

import com.velbetro.sayhi.ChatMedia;

final class MediaChoiceListener implements DialogInterface.OnClickListener {

	final InfoTopicActivity activity;

	MediaChoiceListener(InfoTopicActivity infoTopicActivity) {
		this.activity = infoTopicActivity;
	}

	@Override
	public final void onClick(final DialogInterface dialog,
			final int whichButton) {
		// Index 0 opens the camera; any other index opens the picker.
		if (whichButton == 0) {
			// camera
			ChatMedia.takePhoto(activity);
		} else {
			// image
			ChatMedia.pickImage(activity);
		}
	}

}
