/*
 * Asks the server for the current user's binding. Result 0 shows the returned email followed by
 * the already-verified text, and any other result shows a try-later toast.
 */
package com.velbetro.sayhi;

import android.app.Activity;

import b.d.a.c.request.GetBindRequest;
import common.utils.AppUtils;

class CheckVerifiedTask implements Runnable {
	final Activity activity;
	CheckVerifiedTask(final Activity activity){
		this.activity = activity;
	}
	@Override
	public void run() {
		final GetBindRequest request= new GetBindRequest(ServiceStub.hiNo, 1);
		if (request.execute() == 0){
			AppUtils.showLongMessage(activity, request.getEmail() + " " + activity.getString(R.string.error_already_verified));

		}
		else{
			AppUtils.showToast(activity, R.string.error_try_later);
		}
		
	}
}
