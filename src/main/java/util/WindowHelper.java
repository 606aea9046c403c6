package util;

import android.app.Activity;

import common.utils.AppUtils;

/** The plug-in screens' window: drawn under a see-through status bar. */
public final class WindowHelper {

    private WindowHelper() {
    }

    public static void setup(Activity activity) {
        AppUtils.setTranslucentStatus(activity, true);
    }
}
