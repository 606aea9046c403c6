// Stand-in for the Baidu Map SDK (com.baidu.mapapi), which no registry serves: SDK start-up, called members only.
package com.baidu.mapapi;

import android.content.Context;

/** Stand-in of the Baidu SDK initializer: remembers the application context; there is no native engine to load. */
public class SDKInitializer {
    private static Context appContext;

    public static void initialize(Context context) {
        appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /** Whether initialize ran; the stand-in MapView works either way. */
    public static boolean isInitialized() {
        return appContext != null;
    }
}
