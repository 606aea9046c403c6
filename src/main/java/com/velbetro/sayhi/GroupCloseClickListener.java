/*
 * Handles the close-group confirmation dialog, where only the positive button goes on. That button
 * opens a password dialog whose PasswordConfirmListener keeps a reference back to this listener to
 * reach the activity and the group.
 */
package com.velbetro.sayhi;

import android.app.Activity;
import android.content.DialogInterface;

import com.melrabex.chatroulette.structs.Group;

import app.dialog.DialogFactory;

class GroupCloseClickListener implements DialogInterface.OnClickListener {
	final Activity activity;
	final Group group;

	GroupCloseClickListener(Activity activity, Group group) {
		this.activity = activity;
		this.group = group;
	}

	@Override
	public void onClick(DialogInterface dialog, int id) {
		if (id != DialogInterface.BUTTON_POSITIVE) {
			return;
		}

		final Activity owner = this.activity;
		DialogFactory.createPasswordDialog(owner, owner.getString(R.string.group_close_group),
				owner.getString(R.string.input_password_to_confirm), owner.getString(R.string.password), new PasswordConfirmListener(this)).show();
	}

}
