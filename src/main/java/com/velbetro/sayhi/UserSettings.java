package com.velbetro.sayhi;

import android.content.Context;

import com.melrabex.chatroulette.structs.Group;

import java.util.List;

/**
 * The signed-in account's settings as the push service reads them while the app is not running:
 * the account id, the notification switches, the groups, the storage key and the last message
 * id per sender.
 */
final class UserSettings {

    /** Last message id per sender, for this process. */
    static final java.util.concurrent.ConcurrentHashMap<String, Long> lastMessageIds = new java.util.concurrent.ConcurrentHashMap<>();

    private UserSettings() {
    }

    static String getAccountId(Context c) {
        return AppPrefs.getHiNo(c);
    }

    /** The same switch EventNotifier obeys for live messages. */
    static boolean isNotificationOn(Context c) {
        return AppPrefs.isExitClearLoc(c);
    }

    /** Group pushes follow the notification switch; a group the user left is not in getGroups. */
    static boolean isGroupNotificationOn(Context c, String groupId) {
        return isNotificationOn(c);
    }

    static List<Group> getGroups(Context c) {
        return AppPrefs.loadRecentGroups(c);
    }

    /** The storage key pair the last login saved ("rxs"/"S3c", see AppPrefs.saveSyncToken). */
    static String getPrivateKey(Context c) {
        return c.getSharedPreferences("rxs", Context.MODE_PRIVATE).getString("S3c", "");
    }

    /** The id of the last message received from that sender, kept so a later fetch skips it. */
    static void saveLastMessageId(String from, long mid) {
        lastMessageIds.put(from, mid);
    }

    static void saveLastMessageId(String from, Long mid) {
        saveLastMessageId(from, mid.longValue());
    }

    /** Records that the account's pushes up to now were shown. */
    static void confirmReceived(Context c, String accountId) {
        c.getSharedPreferences("gcm_mid", Context.MODE_PRIVATE).edit().putLong("shown_" + accountId, System.currentTimeMillis()).apply();
    }
}
