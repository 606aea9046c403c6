/*
 * Shows the verification-sent toast on the activity reached through VerifySendCallback's chain of
 * listeners. It is run on the UI thread.
 */
package app.dialog;

import common.utils.AppUtils;
import com.velbetro.sayhi.R;

class ShowSentToastTask implements Runnable {
	final VerifySendCallback callback;

	ShowSentToastTask(VerifySendCallback callback) {
		this.callback = callback;
	}
	public void run() {
		AppUtils.showToast(callback.passwordConfirmListener.sendVerifyListener.activity, R.string.verification_email_sent);
	}
}
