package com.velbetro.sayhi.profile;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

import common.utils.Navigator;

/** A photo thumbnail of the older profile screen: opens the photo pager at that photo. */
class ThumbClickListener implements View.OnClickListener {

	final ProfileOthersActivity activity;
	final int index;
	final List<String> photos;

	ThumbClickListener(ProfileOthersActivity activity, int index, List<String> photos) {
		this.activity = activity;
		this.index = index;
		this.photos = photos;
	}

	@Override
	public void onClick(View v) {
		Navigator.openPhotoView(activity, index, new ArrayList<>(photos), false,
				activity.buddy.getUserId(), false, null);
	}
}
