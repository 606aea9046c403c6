package com.velbetro.sayhi.profile;

import app.ui.widget.ObjectCallback;

/**
 * Callback for register request .
 */
class RegisterCallback implements ObjectCallback {

    /**
     * Defines the parent {@link BindPhoneActivity}.
     */
    final BindPhoneActivity activity;

    /**
     * Defines the phone number request .
     */
    final String phone;

    /**
     * Defines the password sent with the bind request.
     */
    final String password;

    /**
     * Constructs a new register request callback instance.
     *
     * @param a
     *            Defines the parent {@link BindPhoneActivity}.
     * @param p
     *            Defines the phone number.
     * @param pwd
     *            Defines the password.
     */
    RegisterCallback(final BindPhoneActivity a, final String p, final String pwd) {
        activity = a;
        phone = p;
        password = pwd;
    }

    /**
     * If register request has finished, the status code and status description
     * might to be queried. if status code is right, the code should be 0.
     * otherwise, the code will not be 0.
     */
    public void onItem(final int statusCd, final Object o) {
        // The result shows toasts and may finish the activity, so it is handled on the UI thread.
        // The object argument is not used.
        activity.runOnUiThread(new RegisterResultTask(this, statusCd));
    }

}
