/*
 * Saves the privacy screen's working flags to the server as a single option. On success, it copies
 * them to the profile and closes the screen. On failure, it shows an error toast. In both cases,
 * dismissing the waiting dialog is posted to the UI thread.
 */
package com.velbetro.sayhi.profile;

import android.app.Activity;

import app.request.SetOptionsRequest;

import com.velbetro.sayhi.R;
import com.velbetro.sayhi.ActivityHelper;
import com.velbetro.sayhi.ServiceStub;

import common.utils.AppUtils;
import common.utils.Navigator;

import java.util.ArrayList;

class SavePrivacyTask implements Runnable {
	SavePrivacyTask(PrivacySettingsActivity a) {
		activity = a;
	}
	final PrivacySettingsActivity activity;

	@Override
	public void run() {

		try {
			ArrayList<String> keys = new ArrayList<String>();
			keys.add("recv");
			ArrayList<String> values = new ArrayList<String>();
			// The "recv" value is bits 35 to 44 written as a decimal number from 0 to 1023. For
			// example, with only bits 35 and 39 set, the value is 1 + 16 = "17".
			values.add("" + ((activity.savedFlags >> 35) & 0x3ffL));

			SetOptionsRequest request = new SetOptionsRequest(ServiceStub.hiNo, keys, values);
			int result = request.executeWithFallback(1000);

			if (result == 0) {
				ServiceStub.myProfile.serialNumber = activity.savedFlags;
				AppUtils.showToast(activity,R.string.action_succeed);
				activity.setResult(Activity.RESULT_OK);
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						try {
							ActivityHelper.dismissWaitingDialog();
							Navigator.finishWithTransition(activity,false);
						}
						catch (Exception e) {
						}
					}
				});
			}
			else {
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						ActivityHelper.dismissWaitingDialog();

						AppUtils.showToast(activity,R.string.error_try_later);
					}
				});
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
}
