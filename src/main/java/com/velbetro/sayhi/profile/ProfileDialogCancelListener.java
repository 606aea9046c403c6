/*
 * Dialog button listener that does nothing; the owner passed in is not kept.
 */
package com.velbetro.sayhi.profile;

import android.content.DialogInterface;

class ProfileDialogCancelListener implements DialogInterface.OnClickListener {
	ProfileDialogCancelListener(ProfileViewController owner) {
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
	}
}
