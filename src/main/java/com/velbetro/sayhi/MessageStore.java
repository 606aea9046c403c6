package com.velbetro.sayhi;

import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;

import com.melrabex.chatroulette.structs.Buddy;
import com.renlevik.provider.RecentPadContract;

/**
 * The stored buddies and messages as the push service uses them; rows go through the same
 * provider helpers as the live events.
 */
final class MessageStore {

    private MessageStore() {
    }

    static Buddy getBuddy(ContentResolver cr, String id) {
        return ServiceStub.loadBuddy(cr, id, true);
    }

    static void saveBuddy(ContentResolver cr, Buddy buddy) {
        ActivityHelper.refreshBuddy(cr, buddy);
    }

    /** Stores a received message; false when it was not stored. */
    static boolean insertMessage(ContentResolver cr, String from, String message, short myself, long time) {
        return ActivityHelper.insertRecentMessage(cr, from, message, myself, time);
    }

    /** The chats whose last message was received and not yet read (the launcher badge). */
    static int getUnreadCount(ContentResolver cr) {
        try (Cursor c = cr.query(RecentPadContract.CONTENT_URI, new String[]{RecentPadContract._ID},
                RecentPadContract.IS_MYSELF + "=?", new String[]{"0"}, null)) {
            return c == null ? 0 : c.getCount();
        } catch (Exception e) {
            return 0;
        }
    }

    /** Whether the link notification with this id was shown before; marks it shown. */
    static boolean isNotified(Context c, String id) {
        final SharedPreferences prefs = c.getSharedPreferences("notified", Context.MODE_PRIVATE);
        if (prefs.getBoolean(id, false)) {
            return true;
        }
        prefs.edit().putBoolean(id, true).apply();
        return false;
    }
}
