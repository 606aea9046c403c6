/*
 * Reads the password typed into the dialog's R.id.et field when the positive button is pressed. It
 * sends the group id and the password's MD5 hash to a CloseGroupTask on ServiceStub.executor,
 * whose result goes to a CloseGroupCallback.
 */
package com.velbetro.sayhi;

import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.EditText;

import common.utils.AppUtils;

class PasswordConfirmListener implements DialogInterface.OnClickListener {
	final GroupCloseClickListener closeListener;

	PasswordConfirmListener(GroupCloseClickListener rClickListener) {
		this.closeListener = rClickListener;
	}

	@Override
	public void onClick(final DialogInterface dlg, int choice) {
		if (choice == DialogInterface.BUTTON_POSITIVE) {

			EditText et = ((Dialog) dlg).findViewById(R.id.et);
			final String password = et.getText().toString();
			// A password of only spaces counts as empty, so a toast is shown and nothing is sent;
			// otherwise the untrimmed text is hashed.
			if (password.trim().length() == 0) {
				AppUtils.showToast(this.closeListener.activity, R.string.group_error_should_not_be_empty);
				return;

			}
			final String h = this.closeListener.group.getGroupId();
			final String m5 = AppUtils.md5(password);

			final CloseGroupCallback callback = new CloseGroupCallback(this);
			if (ServiceStub.isLoggedIn() && AppUtils.isNetworkAvailable(this.closeListener.activity)) {
				ServiceStub.executor.execute(new CloseGroupTask(this, h, m5, callback));
			} else {
				ServiceStub.sendErrorCallback(this.closeListener.activity, callback);
			}

		}
	}
}
