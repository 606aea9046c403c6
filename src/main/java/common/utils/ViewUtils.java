package common.utils;

import android.app.Activity;
import android.content.Context;
import android.widget.EditText;

import java.util.regex.Pattern;

/**
 * Another version's names for small helpers of the old sign-up screen: the device id, digests,
 * toasts, the keyboard and the checks of what was typed as a login name.
 */
public final class ViewUtils {

    private static final Pattern PHONE = Pattern.compile("\\+?[0-9]{6,15}");

    private ViewUtils() {
    }

    public static String getDeviceId(Context c) {
        return Navigator.getDeviceId(c);
    }

    /** The md5 hex digest of the text. */
    public static String digest(String s) {
        return AppUtils.md5(s);
    }

    /** The sign-up's check value: the digest of the device id followed by the typed captcha. */
    public static String sign(String deviceId, String captcha) {
        return AppUtils.md5(deviceId + captcha);
    }

    public static void showToast(Activity a, int res) {
        AppUtils.showToast(a, res);
    }

    public static void hideKeyboard(Activity a, EditText e) {
        AppUtils.hideKeyboard(a, e);
    }

    public static boolean isEmail(String s) {
        return AppUtils.isValidEmail(s);
    }

    /** Digits only, 6 to 15 of them, with an optional leading "+". */
    public static boolean isPhoneNumber(String s) {
        return s != null && PHONE.matcher(s).matches();
    }
}
