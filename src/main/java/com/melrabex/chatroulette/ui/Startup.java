package com.melrabex.chatroulette.ui;

import android.content.Context;

/**
 * The instant-app module's start-up. In the full app the Application (Tracking) has already set up
 * what the screens need; only the referrer key the module is started with is kept.
 */
public final class Startup {

    /** The key the module was started with ("" when none). */
    public static String referrer = "";

    private Startup() {
    }

    public static void init(Context context, String referrer) {
        Startup.referrer = referrer != null ? referrer : "";
    }
}
