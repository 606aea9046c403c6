package common.utils;

import app.util.Logger;

/**
 * Another version's name for logging caught errors; handed on to the app's Logger.
 */
public final class ErrorLog {

    private ErrorLog() {
    }

    public static void log(Exception e) {
        Logger.logError(e);
    }

    public static void log(String tag, Exception e) {
        Logger.logError(tag, e);
    }

    public static void log(String tag, String msg, Exception e) {
        Logger.logError(tag, msg, e);
    }

    public static void logFor(Class<?> c, Exception e) {
        Logger.logError(c, e);
    }
}
