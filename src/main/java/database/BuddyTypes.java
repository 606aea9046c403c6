package database;

import android.net.Uri;

/**
 * Buddy types by buddy id (_id, type; 1 marks a special account such as the official one). No
 * provider in the app serves this authority, so a query answers null and the buddy counts as
 * ordinary.
 */
public final class BuddyTypes {
    public static final Uri CONTENT_URI = Uri.parse("content://com.renlevik.provider.BuddyTypes/types");
}
