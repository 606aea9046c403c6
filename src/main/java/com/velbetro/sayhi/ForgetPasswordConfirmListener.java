package com.velbetro.sayhi;

import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

import common.utils.AppUtils;

/**
 * Sends the old sign-up screen's "forgot password" request for the typed e-mail address or mobile
 * number; the server's message is shown.
 */
class ForgetPasswordConfirmListener implements DialogInterface.OnClickListener {
    private final FirstTimeNewActivity activity;
    private final View view;

    ForgetPasswordConfirmListener(FirstTimeNewActivity activity, View view, FirstTimeNewActivity host) {
        this.activity = activity;
        this.view = view;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        final String account = ((EditText) view.findViewById(R.id.et)).getText().toString().trim();
        if (account.length() == 0) return;
        final boolean email = AppUtils.isValidEmail(account);
        IMWrap.getInstance().forgetPassword(activity, account, email, new ITaskCallback.Stub() {
            @Override
            public void notifyTask(int status, String reason) {
                activity.postMessage(reason);
            }
        });
    }
}
