/*
 * Handles the result of a popularity boost. State 0 posts a toast to the UI thread through
 * PopularityToastRunnable, and a non-null dialog is dismissed.
 */
package com.velbetro.sayhi;

import android.app.Activity;

import androidx.fragment.app.DialogFragment;

class PopularityCallback extends ITaskCallback.Stub {
	final Activity activity;
	final DialogFragment dialog;
	PopularityCallback(IMWrap owner,Activity activity,DialogFragment dialog){
		this.activity = activity;
		this.dialog = dialog;
	}
	@Override
	public void notifyTask(int state, String resId) {
		if(state ==0){
			activity.runOnUiThread(new PopularityToastRunnable(this));
		}
		// The dialog is dismissed for every state, not only on success.
		if (dialog != null) {
			// dismissAllowingStateLoss avoids the exception a plain dismiss throws after the
			// activity state is saved.
			dialog.dismissAllowingStateLoss();
		}
	}
}
