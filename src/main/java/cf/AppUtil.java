package cf;

import android.app.Activity;
import android.content.Context;

import common.utils.AppUtils;

/** The brain-battle screens' helpers: file names for fetched pictures, the network check and the window. */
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
}
