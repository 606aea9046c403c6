package common.utils;

import android.content.Context;

/**
 * The device facts the contest screens ask for, as AppUtils gives them.
 */
public final class DeviceUtils {

    private DeviceUtils() {
    }

    public static int getScreenWidth(Context c) {
        return AppUtils.getScreenWidth(c);
    }

    public static boolean isNetworkAvailable(Context c) {
        return AppUtils.isNetworkAvailable(c);
    }
}
