package com.velbetro.sayhi.profile;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.webkit.JavascriptInterface;

/**
 * The "control" object of the phone verification page: the page hands back the verified number
 * (result "chrl.dt") or closes the screen.
 */
final class JsControlInterface {

    private final Activity activity;

    JsControlInterface(Activity activity, Context context) {
        this.activity = activity;
    }

    @JavascriptInterface
    public void verified(String phone) {
        final Intent result = new Intent();
        result.putExtra("chrl.dt", phone);
        activity.setResult(Activity.RESULT_OK, result);
        activity.finish();
    }

    @JavascriptInterface
    public void close() {
        activity.finish();
    }
}
