package com.velbetro.sayhi;

import android.content.Context;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Read marks of the direct-reply screen: per buddy, the newest message time a reply has read,
 * kept until it is handed on (unread) or until the service can send it (pending).
 */
public final class PrefsUtil {

    public static final ConcurrentHashMap<String, Long> unreadTimestamps = new ConcurrentHashMap<>();
    public static final ConcurrentHashMap<String, Long> pendingReadTimestamps = new ConcurrentHashMap<>();

    private PrefsUtil() {
    }

    public static String loadUserId(Context c) {
        return AppPrefs.getHiNo(c);
    }

    /** A reply can't be sent when no account is stored to sign in with. */
    public static boolean shouldDropReply(Context c) {
        final String hi = AppPrefs.getHiNo(c);
        return hi == null || hi.length() == 0;
    }

    /** Forgets what a dropped notification ("buddyId_...") had marked. */
    public static void discardReply(Context c, String notificationInfo) {
        final int cut = notificationInfo.indexOf('_');
        final String buddyId = cut > 0 ? notificationInfo.substring(0, cut) : notificationInfo;
        unreadTimestamps.remove(buddyId);
        pendingReadTimestamps.remove(buddyId);
    }
}
