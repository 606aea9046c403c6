// Stand-in for the legacy analytics tracker (an outside service, not rebuilt here): records nothing
// and sends nothing.
package com.google.analytics.tracking.android;

import android.app.Activity;

/** The legacy screen tracker: every call is a no-op. */
public class EasyTracker {

    private static final EasyTracker INSTANCE = new EasyTracker();

    public static EasyTracker getInstance() {
        return INSTANCE;
    }

    /** The tracker that takes the user's name. */
    public static EasyTracker b() {
        return INSTANCE;
    }

    /** Sets the user's name on the tracker. */
    public void e(String userName) {
    }

    public void activityStart(Activity activity) {
    }

    public void activityStop(Activity activity) {
    }
}
