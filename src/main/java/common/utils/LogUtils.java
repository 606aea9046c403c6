package common.utils;

import app.util.Logger;

/**
 * The log calls of the info-post code, handed on to the app's Logger.
 */
public final class LogUtils {

    private LogUtils() {
    }

    public static void error(String tag, Exception e) {
        Logger.error(tag, e);
    }

    public static void logException(String tag, Exception e) {
        Logger.logError(tag, e);
    }
}
