/*
 * Runs on the UI thread after an email/password login. It saves the email, password, state code
 * and message to AppPrefs, then turns off the activity's refreshing indicator, and an exception
 * from either step is logged.
 */
package com.velbetro.sayhi;

import app.util.Logger;

class EmailPassRunnable implements Runnable {
	final EmailPassCallback owner;
	final int stateCode;
	final String message;
	EmailPassRunnable(EmailPassCallback owner,int stateCode,String message){
		this.owner = owner;
		this.stateCode = stateCode;
		this.message = message;
	}
	@Override
	public void run() {
		try {
			AppPrefs.saveCredentials(owner.activity, owner.email, owner.password, stateCode,message);
			
			ActivityHelper.setRefreshing(owner.activity,  false);
		} catch (Exception e) {
			Logger.e("IMWrap", "ERROR setFirstTimePassedWithEmail", e);
		}
	}
}
