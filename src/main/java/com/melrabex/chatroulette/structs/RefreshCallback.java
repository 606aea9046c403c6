/*
 * Fetch callback for the first path of Buddy.showAvatar. Only result code 0 posts RefreshRunnable
 * to the UI thread; other codes leave the default avatar in place.
 */
package com.melrabex.chatroulette.structs;

import android.app.Activity;
import android.widget.ImageView;

import com.velbetro.sayhi.ITaskCallback;

final class RefreshCallback extends ITaskCallback.Stub {
	
	final Buddy buddy;
	final Activity activity;
	final ImageView view;
	
	
	
	RefreshCallback(Buddy buddy, Activity activity, ImageView view) {
		this.buddy = buddy;
		this.activity = activity;
		this.view =view;
	}
	
	@Override
	public void notifyTask(int resultCode, String s) {
		if (resultCode==0) {
			activity.runOnUiThread(new RefreshRunnable(this));
		}
	}
	
	
}
