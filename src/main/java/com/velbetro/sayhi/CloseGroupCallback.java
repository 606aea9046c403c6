/*
 * Turns the result code of a group-close request into UI. Code 0 sets the activity result to 1 and
 * finishes the activity, 1009 shows an invalid-password toast, and any other code shows a generic
 * error toast; the message string is not read.
 */
package com.velbetro.sayhi;

import common.utils.AppUtils;

class CloseGroupCallback extends ITaskCallback.Stub {

	final PasswordConfirmListener listener;

	CloseGroupCallback(PasswordConfirmListener listener) {
		this.listener = listener;
	}

	@Override
	public void notifyTask(int reqId, String msg) {
		try {
			if (reqId == 0) {
				listener.closeListener.activity.setResult(1);
				listener.closeListener.activity.finish();
				return;
			} else if (reqId == 1009) {
				AppUtils.showToast(this.listener.closeListener.activity, R.string.error_invalid_password);
			} else {
				AppUtils.showToast(listener.closeListener.activity, R.string.error_invalid);
			}
		} catch (Exception ignored) {}
	}

}
