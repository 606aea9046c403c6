package com.renlevik.provider;

import android.net.Uri;

/**
 * Content provider over the group chat messages (title = the group id, note, created, myself, sender, mid). The table is per user: Tracking.initDatabases sets tableName
 * to "groups" + the user id.
 */
public class GroupProvider extends PadProvider {

    public static volatile String tableName = "groups";

    public static final Uri CONTENT_URI = GroupPadContract.CONTENT_URI;

    public GroupProvider() {
        super(PadDatabaseHelper.AUTHORITY_GROUP, CONTENT_URI);
    }

    @Override
    String table() {
        return tableName;
    }
}
