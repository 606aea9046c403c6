/*
 * Shows a picture-saved toast on the given activity whenever an item callback arrives, ignoring
 * both the code and the object.
 */
package com.velbetro.sayhi.profile;

import androidx.appcompat.app.AppCompatActivity;

import com.velbetro.sayhi.R;

import common.utils.AppUtils;

import app.ui.widget.ObjectCallback;

public final class PicSavedCallback implements ObjectCallback {

	@Override
	public final void onItem(final int i, Object obj) {
		AppUtils.showToast(activity, R.string.pic_saved);
	}

	public final AppCompatActivity activity;

	public PicSavedCallback(AppCompatActivity act) {
		activity = act;
	}
}
