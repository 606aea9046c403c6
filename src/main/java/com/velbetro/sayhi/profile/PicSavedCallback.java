package com.velbetro.sayhi.profile;

import androidx.appcompat.app.AppCompatActivity;

import com.velbetro.sayhi.R;

import common.utils.AppUtils;

import lib.net.api.callback.ResultCallback;

public final class PicSavedCallback implements ResultCallback {

	@Override
	public final void onItem(final int i, Object obj) {
		// Shows the same toast for every result. The index and the object are ignored.
		AppUtils.showToast(activity, R.string.pic_saved);
	}

	public final AppCompatActivity activity;

	public PicSavedCallback(AppCompatActivity act) {
		activity = act;
	}
}
