package app.util;

import android.os.Build;
import android.util.Log;

/**
 * The app's one logger: error and info lines to logcat, and the platform version the callers branch on.
 */
public final class Logger {

    private Logger() {
    }

    private static String tagOf(Object tag) {
        if (tag instanceof Class) {
            return ((Class<?>) tag).getSimpleName();
        }
        return String.valueOf(tag);
    }

    public static void logError(Object tag, String msg, Throwable t) {
        Log.e(tagOf(tag), msg, t);
    }

    public static void logError(Object tag, Throwable t) {
        Log.e(tagOf(tag), t == null ? "ERROR" : String.valueOf(t.getMessage()), t);
    }

    public static void logError(Throwable t) {
        logError("SayHi", t);
    }

    public static void error(Object tag, String msg, Throwable t) {
        logError(tag, msg, t);
    }

    public static void error(Object tag, Throwable t) {
        logError(tag, t);
    }

    public static void error(Throwable t) {
        logError(t);
    }

    public static void e(Object tag, String msg, Throwable t) {
        logError(tag, msg, t);
    }

    public static void e(Object tag, Throwable t) {
        logError(tag, t);
    }

    public static void errorFor(Object tag, String msg, Throwable t) {
        logError(tag, msg, t);
    }

    public static void errorFor(Throwable t) {
        logError(t);
    }

    public static void logClassError(Class<?> c, String msg, Throwable t) {
        logError(c, msg, t);
    }

    public static void logErrorForClass(Class<?> c, String msg, Throwable t) {
        logError(c, msg, t);
    }

    public static void exception(Object tag, Throwable t) {
        logError(tag, t);
    }

    public static void logException(Object tag, Throwable t) {
        logError(tag, t);
    }

    public static void warn(Object tag, Throwable t) {
        Log.w(tagOf(tag), t);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    /** The platform's API level (Build.VERSION.SDK_INT), under each name the callers use. */
    public static int getSdkVersion() {
        return Build.VERSION.SDK_INT;
    }

    public static int getSdkInt() {
        return Build.VERSION.SDK_INT;
    }

    public static int sdkVersion() {
        return Build.VERSION.SDK_INT;
    }

    public static int getApiLevel() {
        return Build.VERSION.SDK_INT;
    }

    public static int getLevel() {
        return Build.VERSION.SDK_INT;
    }

    public static int getVersionLevel() {
        return Build.VERSION.SDK_INT;
    }

    public static int getKey() {
        return Build.VERSION.SDK_INT;
    }

    public static int getRequestKey() {
        return Build.VERSION.SDK_INT;
    }

    /** The platform's release name, as sent in feedback texts. */
    public static String getAndroidVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }
}
