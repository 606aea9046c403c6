/*
 * Receives the result of the verification resend. For task id 0 it posts ShowSentToastTask to the
 * activity's UI thread; other ids are ignored.
 */
package app.dialog;

import com.velbetro.sayhi.ITaskCallback;

class VerifySendCallback extends ITaskCallback.Stub {
	final PasswordConfirmListener passwordConfirmListener;

	VerifySendCallback(PasswordConfirmListener listener) {
		this.passwordConfirmListener = listener;
	}

	@Override
	public void notifyTask(int taskId, String msg) {
		if (taskId == 0) {
			passwordConfirmListener.sendVerifyListener.activity.runOnUiThread(new ShowSentToastTask(this));
		}
	}
}
