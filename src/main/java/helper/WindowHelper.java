package helper;

import android.app.Activity;

/** The plug-in's VIP screen window: the same as util.WindowHelper. */
public final class WindowHelper {

    private WindowHelper() {
    }

    public static void applyWindowStyle(Activity activity) {
        util.WindowHelper.setup(activity);
    }
}
