package com.velbetro.sayhi;

import android.app.Activity;

import androidx.fragment.app.b_2;

class PopularityCallback extends ITaskCallback.Stub {
	final Activity activity;
	final b_2 dialog;
	PopularityCallback(IMWrap owner,Activity activity,b_2 dialog){
		this.activity = activity;
		this.dialog = dialog;
	}
	@Override
	public void notifyTask(int state, String resId) {
		if(state ==0){
			activity.runOnUiThread(new PopularityToastRunnable(this));
		}
		// e() is called on the dialog for every state, not only on success.
		if (dialog != null) {
			dialog.e();
		}
	}
}
