/*
 * Stand-in for the Agora RTC SDK's Logging (io.agora.rtc:full-sdk 3.4.0 is served, but its Logging writes
 * through the engine's native library, which cannot load under Robolectric, so every call failed with
 * UnsatisfiedLinkError). It writes to android.util.Log instead; its members are the real class's, which the
 * SDK's own classes call too.
 */
package io.agora.rtc.internal;

import android.util.Log;

/** The Agora engine's log, written to the Android log. */
public class Logging {
    private static final String TAG = "agora";

    public static void log(int level, String tag, String message) {
        Log.println(level, tag == null ? TAG : tag, String.valueOf(message));
    }

    public static void d(String message) {
        d(TAG, message);
    }

    public static void i(String message) {
        i(TAG, message);
    }

    public static void e(String message) {
        e(TAG, message);
    }

    public static void w(String message) {
        w(TAG, message);
    }

    public static void d(String tag, String message) {
        log(Log.DEBUG, tag, message);
    }

    public static void i(String tag, String message) {
        log(Log.INFO, tag, message);
    }

    public static void e(String tag, String message) {
        log(Log.ERROR, tag, message);
    }

    public static void w(String tag, String message) {
        log(Log.WARN, tag, message);
    }

    public static void e(String tag, String message, Throwable t) {
        log(Log.ERROR, tag, message + '\n' + Log.getStackTraceString(t));
    }
}
