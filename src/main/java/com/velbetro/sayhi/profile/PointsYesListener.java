package com.velbetro.sayhi.profile;

import android.content.DialogInterface;

import com.velbetro.sayhi.ActivityHelper;

/** "Not enough points" answered yes: opens the points store and closes the profile. */
class PointsYesListener implements DialogInterface.OnClickListener {

	final ProfileOthersActivity activity;

	PointsYesListener(ProfileOthersActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		ActivityHelper.openBuyPoints(activity, false);
		activity.finish();
	}
}
