package com.velbetro.sayhi;

import android.util.Base64;

import com.melrabex.chatroulette.interfaces.CaptchaListener;
import com.melrabex.chatroulette.request.CaptchaRequest;

/**
 * Loads a sign-up captcha for the old sign-up screen off the UI thread: the picture ("img",
 * Base64) and its code ("h") go to the listener; a failure is shown as a message.
 */
class CaptchaLoader implements Runnable {
    private final FirstTimeNewActivity activity;
    private final CaptchaListener listener;

    CaptchaLoader(FirstTimeNewActivity activity, CaptchaListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    @Override
    public void run() {
        final CaptchaRequest request = new CaptchaRequest(FirstTimeNewActivity.deviceId);
        if (request.send() == null) {
            activity.postMessage("failed load captcha");
            return;
        }
        final byte[] data = Base64.decode(request.response.optString("img", ""), Base64.DEFAULT);
        listener.onCaptchaReceived(data, request.response.optString("h", request.getResult()));
        activity.markCaptchaLoaded();
    }
}
