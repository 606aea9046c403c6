/*
 * Opens the picture whose path is the launching intent's data string through
 * AppUtils.openMediaFile, and hands it a PicSavedCallback bound to the same activity.
 */
package com.velbetro.sayhi.profile;

import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import common.utils.AppUtils;

import java.io.File;

class FileActionClickListener implements View.OnClickListener {
	FileActionClickListener(AppCompatActivity act) {
		activity = act;
	}

	private final AppCompatActivity activity;

	@Override
	public void onClick(View v) {
		String fullPicUrl = activity.getIntent().getData().toString();
		AppUtils.openMediaFile(activity,			new File(fullPicUrl),			false,
		                       new PicSavedCallback(activity));
	}
}
