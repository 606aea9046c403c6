/*
 * Runs on the UI thread with the result code of a bind request and turns it into visible feedback.
 * Code 0 refreshes the calling screen, and every other code shows a toast. Any exception thrown
 * while doing so is logged under "CrossingChina" and does not reach the looper.
 */
package common.china;

import android.app.Activity;

import app.util.Logger;

import com.velbetro.sayhi.GroupCreateActivity;
import com.velbetro.sayhi.R;
import com.velbetro.sayhi.profile.MyProfileActivity;

import common.utils.AppUtils;

class ResultRunnable implements Runnable {
	final int code;

	final TaskCallback taskCallback;

	ResultRunnable(TaskCallback taskCallback, int code) {
		this.taskCallback = taskCallback;
		this.code = code;
	}

	@Override
	public void run() {
		try {
			switch (code) {
			// Success refreshes only a GroupCreateActivity or a MyProfileActivity; any other
			// activity type is left as it is.
			case 0:
				final Activity act = taskCallback.activity;
				if (act instanceof GroupCreateActivity) {
					((GroupCreateActivity) act).refreshPlanView();
				} else if (act instanceof MyProfileActivity) {
					((MyProfileActivity) act).refreshProfile();
				}
				break;
			case 209:
				AppUtils.showToast(taskCallback.activity, R.string.bind_failed_account_banned);
				break;
			case 1451:
				AppUtils.showToast(taskCallback.activity, R.string.error_account_weibo_exist);
				break;
			default:
				AppUtils.showToast(taskCallback.activity, R.string.error_invalid);
			}
		} catch (Exception e) {
			Logger.error("CrossingChina", e);
		}

	}
}
