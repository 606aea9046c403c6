/*
 * Starts resending the verification email for a bound address. With no network it shows a toast
 * and stops. Otherwise it opens a password prompt whose PasswordConfirmListener reads this
 * listener's activity and email to send the request.
 */
package app.dialog;

import android.app.Activity;
import android.content.DialogInterface;

import common.utils.AppUtils;
import com.velbetro.sayhi.R;

class SendVerifyListener implements DialogInterface.OnClickListener {
	final Activity activity;
	final String email;

	SendVerifyListener(Activity activity, String email) {
		this.activity = activity;
		this.email = email;
	}
	//send verify email
	public void onClick(DialogInterface dialog, int which) {
			if (!AppUtils.isNetworkAvailable(activity)) {
				AppUtils.showToast(activity,
						R.string.error_not_connected);
				return;
			}
			DialogFactory.createPasswordDialog(activity, activity
				.getString(R.string.password),
				activity.getString(R.string.input_password_to_confirm),
				"", new PasswordConfirmListener(this)).show();

	}
}
