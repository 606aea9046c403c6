/*
 * Copies each item toggle of a multi-choice dialog into the shared checked array, which the
 * confirm listener reads later; the owner is not kept.
 */
package com.velbetro.sayhi.profile;

import android.content.DialogInterface;

class ProfileMultiChoiceListener implements
		DialogInterface.OnMultiChoiceClickListener {

	final boolean checked[];
	ProfileMultiChoiceListener(ProfileViewController owner, final boolean[] checked) {
		this.checked = checked;
	}

	@Override
	public void onClick(DialogInterface dialog, int which, boolean isChecked) {
		checked[which] = isChecked;
	}
}
