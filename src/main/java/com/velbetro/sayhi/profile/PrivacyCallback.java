/*
 * Reapplies a location on the privacy screen when a task reports back. notifyTask ignores its
 * error code and message, so every result leads to the same applyLocation call with the stored
 * location, the refresh flag and false.
 */
package com.velbetro.sayhi.profile;

import androidx.appcompat.app.AppCompatActivity;

import com.melrabex.chatroulette.structs.MyLocation;
import com.velbetro.sayhi.ITaskCallback;

class PrivacyCallback extends ITaskCallback.Stub{


	PrivacyCallback(PrivacySettingsActivity a, AppCompatActivity activity,MyLocation l,boolean b) {
		this.activity2 = activity;
		location = l;
		refresh = b;
		this.activity=a;
	}

	private final AppCompatActivity activity2;
	private final MyLocation location;
	private final boolean refresh;
	private final PrivacySettingsActivity activity;
	@Override
	public void notifyTask(int error, String message) {
		PrivacySettingsActivity.applyLocation(activity,activity2,location, refresh, false);
	}

}
