/*
 * Validates a change-password dialog for an email account and, when every check passes, asks
 * IMWrap to change the password. The checks run in order: email format, old password against the
 * stored one, new password non-empty and longer than three characters, then the confirmation; the
 * first failing check shows its toast and stops.
 */
package com.velbetro.sayhi;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

import common.utils.AppUtils;

class ChangePasswordEmailListener implements DialogInterface.OnClickListener {

    final String email;
    final View dialogView;
    final Activity activity;

    ChangePasswordEmailListener(String email, View dialogView, Activity activity) {
        this.email = email;
        this.dialogView = dialogView;
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (AppUtils.isValidEmail(this.email)) {
            String s = ((EditText) dialogView.findViewById(R.id.et_pwd_old)).getText().toString();
            if (s.equals(AppPrefs.getPassword(activity))) {
                s = ((EditText) dialogView.findViewById(R.id.et_pwd)).getText().toString();
                if (s.length() > 0) {
                    // Length must exceed 3, so "abc" gets the too-short toast and "abcd" passes;
                    // an empty entry was already caught above with the invalid-password toast
                    // instead.
                    if (s.length() > 3) {
                        String s2 = ((EditText) dialogView.findViewById(R.id.et_pwd_confirm)).getText().toString();
                        if (s2.equals(s)) {
                            // The last argument is null here, whereas the phone variant passes
                            // "phone".
                            IMWrap.getInstance().changePassword(activity, this.email, s, null);
                        } else {
                            AppUtils.showToast(activity, R.string.error_password_not_match);
                        }
                    } else {
                        AppUtils.showToast(activity, R.string.error_password_too_short);
                    }
                } else {
                    AppUtils.showToast(activity, R.string.error_invalid_password);
                }
            } else {
                AppUtils.showToast(activity, R.string.error_invalid_password);
            }
        } else {
            AppUtils.showToast(activity, R.string.error_invalid_email);
        }
    }

}
