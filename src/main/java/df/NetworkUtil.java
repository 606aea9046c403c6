package df;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.velbetro.sayhi.ServiceStub;

import common.utils.AppUtils;

/**
 * Another version's name for the network checks, toasts and window set-up of AppUtils.
 */
public final class NetworkUtil {

    private NetworkUtil() {
    }

    /** Sets up the screen's status bar; light selects dark icons on a light bar. */
    public static void configure(Activity a, boolean light) {
        AppUtils.setLightStatusBar(a, light);
    }

    public static boolean isNetworkAvailable(Context c) {
        return AppUtils.isNetworkAvailable(c);
    }

    /** Signed in to the server. */
    public static boolean isOnline() {
        return ServiceStub.isLoggedIn();
    }

    public static void showToast(int res, Context c) {
        AppUtils.showToast(res, c);
    }

    public static void showToast(Context c, int res) {
        AppUtils.showToast(c, res);
    }

    public static void showToastText(Context c, String text) {
        AppUtils.showToastText(c, text);
    }

    public static boolean hideKeyboard(Context c, View v) {
        return AppUtils.hideKeyboard(c, v);
    }
}
