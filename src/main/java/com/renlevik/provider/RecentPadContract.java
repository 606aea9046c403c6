package com.renlevik.provider;

import android.net.Uri;
import android.provider.BaseColumns;

public final class RecentPadContract implements BaseColumns {

    public static final String IS_MYSELF= "myself";
    public static final String CREATED= "created";

    /**
     * The scheme part for this provider's URI
     */
    private static final String SCHEME = "content://";

    public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.google.note";
    public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.google.note";

    /**
     * Path parts for the URIs
     */
    private static final String PATH_RECENTS = "/notes";

    /**
     * The content:// style URL for this table
     */
    public static final Uri CONTENT_URI = Uri.parse(SCHEME + PadDatabaseHelper.AUTHORITY_RECENT + PATH_RECENTS);
    /**
     * Uses the literal column name, which must stay equal to CREATED.
     */
    public static final String DEFAULT_SORT_ORDER = "created DESC";
}
