package com.renlevik.provider;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Column names txt, type and created of the phonebook table. Its dis, lu, ls and ns columns have
 * no constants here.
 */
public final class PhonebookPadContract implements BaseColumns {

    public static final String TEXT= "txt";
    public static final String TYPE= "type";
    public static final String CREATED= "created";

    /**
     * The scheme part for this provider's URI
     */
    private static final String SCHEME = "content://";

    /**
     * Path parts for the URIs
     */
    private static final String PATH_RECENTS = "/notes";

    /**
     * The content:// style URL for this table
     */
    public static final Uri CONTENT_URI = Uri.parse(SCHEME + PadDatabaseHelper.AUTHORITY_PHONEBOOK + PATH_RECENTS);
}
