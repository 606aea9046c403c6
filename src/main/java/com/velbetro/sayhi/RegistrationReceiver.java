package com.velbetro.sayhi;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * The service's answers to the old sign-up screen: "chrl.arr" registered (or, with only
 * "chrl.dt2", continue with the location step), "ac.l.s" logged in, "chrl.aem" an error code,
 * "chrl.acsm" a message.
 */
class RegistrationReceiver extends BroadcastReceiver {
    private final FirstTimeNewActivity activity;

    RegistrationReceiver(FirstTimeNewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        if (action == null) return;
        ActivityHelper.dismissWaitingDialog();
        if (action.equals("chrl.arr")) {
            if (intent.hasExtra("chrl.dt")) {
                activity.setResult(Activity.RESULT_OK);
                activity.finish();
            } else if (intent.hasExtra("chrl.dt2")) {
                activity.startLocateActivity();
            }
        } else if (action.equals("ac.l.s")) {
            activity.setResult(Activity.RESULT_OK);
            activity.finish();
        } else if (action.equals("chrl.aem")) {
            final int code = intent.getIntExtra("chrl.dt", -1);
            if (code == 119) {
                activity.postMessage(activity.getString(R.string.invalid_username_password));
            } else if (code == 160) {
                activity.postMessage(activity.getString(R.string.error_no_user_found));
            } else {
                com.velbetro.sayhi.chatview.ViewHelper.showErrorFromIntent(activity, intent);
            }
            activity.enableLoginMenu();
            activity.loadCaptcha(activity);
        } else if (action.equals("chrl.acsm")) {
            activity.postMessage(intent.getStringExtra("chrl.dt"));
        }
    }
}
