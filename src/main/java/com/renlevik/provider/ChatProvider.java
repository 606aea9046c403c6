package com.renlevik.provider;

import android.net.Uri;

/**
 * Content provider over the messages of the one-to-one chats (title = the buddy id's hash, note, created, myself). The table is per user: Tracking.initDatabases sets tableName
 * to "notes" + the user id.
 */
public class ChatProvider extends PadProvider {

    public static volatile String tableName = "notes";

    public static final Uri CONTENT_URI = AimPadContract.CONTENT_URI;

    public ChatProvider() {
        super(PadDatabaseHelper.AUTHORITY_AIM, CONTENT_URI);
    }

    @Override
    String table() {
        return tableName;
    }
}
