package common.utils;

import android.app.Activity;

/**
 * Closing a screen the way the app does it: finish with the slide back (reversed for a screen
 * that came in from the other side), and the deferred start of a screen's first action.
 */
public final class ActivityUtils {

    private ActivityUtils() {
    }

    public static void finishWithTransition(Activity a, boolean reversed) {
        Navigator.finishWithTransition(a, reversed);
    }

    public static void finish(Activity a, boolean reversed) {
        Navigator.finishWithTransition(a, reversed);
    }

    public static void finishActivity(Activity a, boolean reversed) {
        Navigator.finishWithTransition(a, reversed);
    }

    public static void goBack(Activity a, boolean reversed) {
        Navigator.finishWithTransition(a, reversed);
    }

    /** Runs the screen's first action once its window is laid out. */
    public static void setUp(Activity a, Runnable firstAction) {
        a.getWindow().getDecorView().post(firstAction);
    }
}
