/*
 * Handles the password prompt opened by SendVerifyListener. For any button other than Cancel, it
 * reads the entered password and rejects an empty one with a toast. Otherwise it asks IMWrap to
 * resend the verification email for the stored address, passing the password's MD5 and reporting
 * back through VerifySendCallback.
 */
package app.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.EditText;

import common.utils.AppUtils;
import com.velbetro.sayhi.IMWrap;
import com.velbetro.sayhi.R;

class PasswordConfirmListener implements DialogInterface.OnClickListener {
	final SendVerifyListener sendVerifyListener;

	PasswordConfirmListener(SendVerifyListener listener) {
		this.sendVerifyListener = listener;
	}
	public void onClick(DialogInterface dialog, int which) {
	if (which==DialogInterface.BUTTON_NEGATIVE) return;
		
				final String pwd = ((EditText) ((Dialog) dialog)
						.findViewById(R.id.et)).getText().toString();
				
				if ((pwd==null)||(pwd.length()<=0)) {
					AppUtils.showToast(
							sendVerifyListener.activity,
							R.string.error_invalid_password);
					return;
				}
				
				IMWrap.getInstance().resendVerification(
					sendVerifyListener.email, AppUtils.md5(pwd), new VerifySendCallback(this));
			
	}

}
