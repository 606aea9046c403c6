package com.velbetro.sayhi.profile;

import android.view.View;

import com.melrabex.chatroulette.structs.OthersProfile;
import com.velbetro.sayhi.IMWrap;

import app.ui.widget.ObjectCallback;

/** The "more" footer of the older profile screen: fetches the profile (cached, not charged again) and shows all fields. */
class MoreFooterListener implements View.OnClickListener, ObjectCallback {

	final ProfileOthersActivity activity;

	MoreFooterListener(ProfileOthersActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		IMWrap.getInstance().fetchOthersProfile(activity, activity.buddy.getUserId(), false, false, 0, this);
	}

	@Override
	public void onItem(int type, final Object item) {
		if (type != 0) {
			return;
		}
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				activity.updateProfile((OthersProfile) item, true, false);
			}
		});
	}
}
