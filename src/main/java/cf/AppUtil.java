package cf;

import android.app.Activity;
import android.content.Context;

import common.utils.AppUtils;

/** The brain-battle screens' helpers: file names for fetched pictures, the network check, the window and messages. */
public final class AppUtil {

    private AppUtil() {
    }

    /** The file name a fetched picture is kept under: the MD5 of its URL. */
    public static String hashName(String url) {
        return AppUtils.md5(url);
    }

    public static boolean isNetworkAvailable(Context context) {
        return AppUtils.isNetworkAvailable(context);
    }

    /** The screen is drawn under a see-through status bar, as the plug-in's other screens. */
    public static void setupActivity(Activity activity) {
        util.WindowHelper.setup(activity);
    }

    public static void setupWindow(Activity activity) {
        util.WindowHelper.setup(activity);
    }

    public static void showToast(int resId, Activity activity) {
        AppUtils.showToast(resId, activity);
    }

    public static void showMessage(Activity activity, String message) {
        AppUtils.showMessage(activity, message);
    }

    public static void showMessageRes(int resId, Activity activity) {
        AppUtils.showMessage(resId, activity);
    }
}
