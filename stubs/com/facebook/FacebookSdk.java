// Stand-in for the Facebook SDK 4.x entry point, which the served facebook-android-sdk 3.23.1 lacks (3.x needs no
// set-up): it only records that the app initialised it. Sign-in itself goes through the served 3.x Session.
package com.facebook;

import android.content.Context;

/** The SDK's start-up state. */
public final class FacebookSdk {
    private static volatile Context applicationContext;

    private FacebookSdk() {
    }

    public static boolean isInitialized() {
        return applicationContext != null;
    }

    public static void sdkInitialize(Context context) {
        applicationContext = context.getApplicationContext();
    }
}
