package com.velbetro.sayhi.profile;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.melrabex.chatroulette.structs.Buddy;
import com.melrabex.chatroulette.structs.OthersProfile;

import app.ui.widget.ObjectCallback;
import com.velbetro.sayhi.chatview.ViewHelper;

/**
 * The older profile screen's updates: the fetched profile (as callback), an error ("chrl.aem", 120
 * asks to buy points), a changed buddy ("bdy.s.up") and a photo refresh ("chrl.ropv").
 */
class ProfileUpdateReceiver extends BroadcastReceiver implements ObjectCallback {

	final ProfileOthersActivity activity;

	ProfileUpdateReceiver(ProfileOthersActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItem(int type, final Object item) {
		// only type 0 carries a profile, and only this screen's user is shown
		if (type != 0 || !((OthersProfile) item).getUserId().equals(activity.buddy.getUserId())) {
			return;
		}
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				ProfileOthersActivity.applyProfile(activity, (OthersProfile) item, false);
			}
		});
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		final String action = intent.getAction();
		if ("chrl.aem".equals(action)) {
			if (intent.getIntExtra("chrl.dt", -1) == 120) {
				activity.showDialog(1198);
			} else {
				ViewHelper.showErrorFromIntent(activity, intent);
			}
		} else if ("bdy.s.up".equals(action)) {
			final Buddy b = intent.getParcelableExtra("chrl.dt");
			if (b != null && b.getUserId().equals(activity.buddy.getUserId())) {
				b.showIcon(activity.iconView);
			}
		} else if ("chrl.ropv".equals(action)) {
			activity.loadThumbnails();
		}
	}
}
