package com.renlevik.provider;

import android.net.Uri;

/**
 * Content provider over the phone-book and contact entries (_id, created, type, dis, lu, ls, ns, txt). The table is per user: Tracking.initDatabases sets tableName
 * to "phonebook" + the user id.
 */
public class PhonebookProvider extends PadProvider {

    public static volatile String tableName = "phonebook";

    public static final Uri CONTENT_URI = PhonebookPadContract.CONTENT_URI;

    public PhonebookProvider() {
        super(PadDatabaseHelper.AUTHORITY_PHONEBOOK, CONTENT_URI);
    }

    @Override
    String table() {
        return tableName;
    }
}
