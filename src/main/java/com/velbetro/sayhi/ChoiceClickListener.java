/*
 * Handles an item click in a dialog: item 0 calls ActivityHelper.pickAvatar with true, item 1 with
 * false, and any other index does nothing.
 */
package com.velbetro.sayhi;

import android.app.Activity;
import android.content.DialogInterface;

class ChoiceClickListener implements DialogInterface.OnClickListener {
	final Activity activity;
	ChoiceClickListener(Activity activity) {
		this.activity = activity;
	}
	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (which == 0) {
			ActivityHelper.pickAvatar(activity, true);
		} else if (which == 1) {
			ActivityHelper.pickAvatar(activity, false);
		}

	}
}
