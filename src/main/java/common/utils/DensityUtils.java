package common.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.util.DisplayMetrics;

/**
 * Screen sizes and dp conversion, installed-app checks, and the hashes used for room passwords
 * and cached file names.
 */
public final class DensityUtils {

    private DensityUtils() {
    }

    public static int dpToPx(int dp, Context c) {
        return AppUtils.dpToPx(c, dp);
    }

    public static int dp(int dp, Context c) {
        return AppUtils.dpToPx(c, dp);
    }

    /** The full display as {width, height} in pixels. */
    public static int[] getScreenSize(Activity a) {
        final DisplayMetrics dm = new DisplayMetrics();
        a.getWindowManager().getDefaultDisplay().getRealMetrics(dm);
        return new int[]{dm.widthPixels, dm.heightPixels};
    }

    public static boolean isAppInstalled(Context c, String packageName) {
        try {
            c.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean isPackageInstalled(Context c, String packageName) {
        return isAppInstalled(c, packageName);
    }

    /** A room password as it is sent: its MD5. */
    public static String encode(String password) {
        return AppUtils.md5(password);
    }

    /** A cache file name for an address. */
    public static String hashFileName(String url) {
        return AppUtils.md5(url);
    }

    /**
     * True when a push with this id was already shown; otherwise remembers it (the last 50) and
     * returns false.
     */
    public static synchronized boolean isDuplicate(Context c, String id) {
        final SharedPreferences p = c.getSharedPreferences("push_ids", Context.MODE_PRIVATE);
        final String seen = p.getString("ids", "");
        final String key = "," + id + ",";
        if (("," + seen + ",").contains(key)) {
            return true;
        }
        String ids = seen.length() == 0 ? id : seen + "," + id;
        final String[] parts = ids.split(",");
        if (parts.length > 50) {
            ids = ids.substring(ids.indexOf(',') + 1);
        }
        p.edit().putString("ids", ids).apply();
        return false;
    }

    /** The name as a file name: every character but letters, digits, '.', '_' and '-' becomes '_'. */
    public static String toSafeName(String name) {
        return name.replaceAll("[^A-Za-z0-9._-]", "_");
    }

    /** The cache file name of an address: its MD5 in hex, so a lookup by the same address finds it. */
    public static String hashString(String address) {
        return AppUtils.md5(address);
    }
}
