/*
 * Completion callback for an email/password login. It clears user data with the returned message
 * on the calling thread, then hands the state and message to EmailPassRunnable on the UI thread,
 * where the credentials are stored.
 */
package com.velbetro.sayhi;

import android.app.Activity;

class EmailPassCallback extends ITaskCallback.Stub {
	final Activity activity;
	final String email;
	final String password;
	EmailPassCallback(IMWrap owner,Activity activity,String email,String password ){
		this.activity = activity;
		this.email = email;
		this.password = password;
	}
	@Override
	public void notifyTask(final int stateCode, final String resId) {
		ActivityHelper.clearUserData(activity, resId); 
		activity.runOnUiThread(new  EmailPassRunnable(this, stateCode, resId));	
	}
}
