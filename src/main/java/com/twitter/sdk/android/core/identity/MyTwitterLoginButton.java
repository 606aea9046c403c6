package com.twitter.sdk.android.core.identity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * The app's Twitter sign-in button: activeButton is the button whose sign-in is running (null when
 * none), and the screen that started it hands it the sign-in's result.
 */
public class MyTwitterLoginButton extends TwitterLoginButton {

    public static MyTwitterLoginButton activeButton;

    public MyTwitterLoginButton(Context context) {
        super(context);
    }

    /** The running sign-in's button, for the screen that gets its result. */
    public static MyTwitterLoginButton getActive(Activity activity) {
        return activeButton;
    }

    /** Hands on the sign-in activity's result. */
    public void deliverResult(int requestCode, int resultCode, Intent data) {
        onActivityResult(requestCode, resultCode, data);
    }
}
