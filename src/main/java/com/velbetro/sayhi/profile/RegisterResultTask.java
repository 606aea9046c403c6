package com.velbetro.sayhi.profile;

import android.app.Activity;

import com.velbetro.sayhi.IMWrap;
import com.velbetro.sayhi.AppPrefs;
import com.velbetro.sayhi.R;
import com.velbetro.sayhi.ServiceStub;

import app.util.Logger;
import common.utils.AppUtils;

/**
 * Task which is used to finish result callback.
 */
class RegisterResultTask implements Runnable {

    /**
     * Defines the {@link RegisterCallback} which serviced the register request.
     */
    final RegisterCallback callback;

    /**
     * Status code returned by the server; 0 means the phone number was bound.
     */
    final int code;

    /**
     * Constructs a new register result task
     *
     * @param cb
     *            Defines the {@link RegisterCallback} which serviced the
     *            register request.
     * @param statusCd
     *            The status code from server.
     */
    RegisterResultTask(final RegisterCallback cb, final int statusCd) {
        callback = cb;
        code = statusCd;
    }

    /**
     * Runs on the UI thread. Code 0 saves the credentials, reports success and returns RESULT_OK.
     * Known failure codes show a message and leave the screen open, and any other code is shown
     * raw, for example "ERROR:500".
     */
    public void run() {
        try {
            if (code == 0) {
                final BindPhoneActivity activity = callback.activity;
                final String full = callback.phone;
                final String pwd = callback.password;
                IMWrap.getInstance().getClass();
                // Credentials are saved before the activity finishes, so they are stored by the
                // time the result reaches the caller.
                AppPrefs.saveRegistrationInfo(activity, full, pwd, ServiceStub.gender, IMWrap.getInstance()
                        .getMyHiNo());

                AppUtils.showToast(callback.activity, R.string.mobile_verification_succeed);
                callback.activity.setResult(Activity.RESULT_OK);
                callback.activity.finish();
            } else if (code == 1451) {
                AppUtils.showToast(callback.activity, R.string.error_phone_already_registered);

            } else if (code == 193) {
                // a wrong code: the server's 193, as the screen's own error receiver reads it
                AppUtils.showToast(callback.activity, R.string.mobile_verification_wrong);
            } else if (code == 195) {
                AppUtils.showToast(callback.activity, R.string.msg_status_send_failed);
            } else if(code == 119) {
                AppUtils.showToast(callback.activity, R.string.error_wrong_password);
            } else if(code == 209) {
                AppUtils.showToast(callback.activity, R.string.bind_failed_account_banned);
            } else {
                AppUtils.showLongMessage(callback.activity, "ERROR:" + code);
            }
        } catch (Exception e) {
            Logger.logException("BindPhoneAct", e);
        }
    }

}
