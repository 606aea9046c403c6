package common.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;

import java.io.File;
import java.io.IOException;

/**
 * Another version's helper names for what AppUtils does, plus the profile id checks of the
 * instant profile screen.
 */
public final class Utils {

    private Utils() {
    }

    public static int dpToPx(Context c, int dp) {
        return AppUtils.dpToPx(c, dp);
    }

    public static int getStatusBarHeight(Context c) {
        return AppUtils.getStatusBarHeight(c);
    }

    public static Typeface getTypeface(Context c) {
        return AppUtils.getTypeface(c);
    }

    public static boolean isNetworkAvailable(Context c) {
        return AppUtils.isNetworkAvailable(c);
    }

    public static String md5(String s) {
        return AppUtils.md5(s);
    }

    public static String hash(String s) {
        return AppUtils.md5(s);
    }

    public static byte[] readFile(File f) throws IOException {
        return AppUtils.readFileFully(f);
    }

    public static void showToast(Context c, int res) {
        AppUtils.showToast(c, res);
    }

    public static void showToast(Context c, String text) {
        AppUtils.showToast(c, text);
    }

    public static void setupWindow(Activity a) {
        AppUtils.setLightStatusBar(a, false);
    }

    /** The picked image saved into the picture folder; its name, or null. */
    public static String getPickedImagePath(Activity a, Intent data, boolean withSmall) {
        return AppUtils.saveSelectedImage(a, data, withSmall);
    }

    /** A member id taken from a link: a valid user id. */
    public static boolean isValidProfileId(String id) {
        return AppUtils.isValidUserId(id);
    }

    /** The team's accounts show a grade in place of an age. */
    public static boolean usesGrade(String id) {
        return AppUtils.isUserId(id);
    }
}
