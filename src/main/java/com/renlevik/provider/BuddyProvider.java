package com.renlevik.provider;

import android.net.Uri;

/**
 * Content provider over the stored buddies (_id = the id's hash, hino, name, gender, img, lat, lon, status). The table is per user: Tracking.initDatabases sets tableName
 * to "users" + the user id.
 */
public class BuddyProvider extends PadProvider {

    public static volatile String tableName = "users";

    public static final Uri CONTENT_URI = BuddyPadContract.CONTENT_URI;

    public BuddyProvider() {
        super(PadDatabaseHelper.AUTHORITY_BUDDY, CONTENT_URI);
    }

    @Override
    String table() {
        return tableName;
    }
}
