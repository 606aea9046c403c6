package df;

import android.app.Activity;

import callback.ResultCallback;

import common.utils.NavigationUtils;

/**
 * Another version's name for leaving screens and the edge swipe that closes them
 * (NavigationUtils does the work).
 */
public final class ActivityNavigator {

    private ActivityNavigator() {
    }

    public static void attach(Activity a, Object listener, int edge) {
        NavigationUtils.setupWindow(a, listener, edge);
    }

    /** The same, for a caller whose listener is a lambda. */
    public static void attach(Activity a, ResultCallback listener, int edge) {
        NavigationUtils.setupWindow(a, listener, edge);
    }

    public static void goBack(Activity a) {
        NavigationUtils.goBack(a);
    }

    public static void navigateUp(Activity a) {
        NavigationUtils.navigateUp(a);
    }
}
