package com.velbetro.sayhi;

import callbacks.SendCodeCallback;

/**
 * Background step of the phone binding, by its int: 6 asks the server to send an SMS code to the
 * number (a bind request without a code).
 */
public class BindPhoneTask implements Runnable {
    private final int action;
    private final String phone;
    private final String password;
    private final SendCodeCallback callback;

    public BindPhoneTask(int action, String phone, String password, SendCodeCallback callback) {
        this.action = action;
        this.phone = phone;
        this.password = password;
        this.callback = callback;
    }

    @Override
    public void run() {
        if (action == 6) {
            IMWrap.getInstance().bindPhone(callback.activity, phone, "", null, password, callback);
        }
    }
}
