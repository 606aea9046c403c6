package common.utils;

import android.app.Activity;

/**
 * Another version's name for leaving a screen (NavigationUtils and Navigator do the work).
 */
public final class ActivityHelper {

    private ActivityHelper() {
    }

    public static void navigateUp(Activity a) {
        NavigationUtils.navigateUp(a);
    }

    /** Closes the screen; reversed plays the zoom-out instead of the slide. */
    public static void finishActivity(Activity a, boolean reversed) {
        Navigator.finishWithTransition(a, reversed);
    }
}
