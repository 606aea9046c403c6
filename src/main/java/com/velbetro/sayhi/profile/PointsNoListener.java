package com.velbetro.sayhi.profile;

import android.content.DialogInterface;

/** "Not enough points" answered no: the profile closes unseen. */
class PointsNoListener implements DialogInterface.OnClickListener {

	final ProfileOthersActivity activity;

	PointsNoListener(ProfileOthersActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.finish();
	}
}
