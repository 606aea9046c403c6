package com.renlevik.provider;

import android.net.Uri;
import android.provider.BaseColumns;

public final class BuddyPadContract implements BaseColumns {

    /**
     * The scheme part for this provider's URI
     */
    private static final String SCHEME = "content://";

    /**
     * Path parts for the URIs
     */
    private static final String PATH_BUDDYS = "/notes";

    /**
     * The content:// style URL for this table
     */
    public static final Uri CONTENT_URI = Uri.parse(SCHEME + PadDatabaseHelper.AUTHORITY_BUDDY + PATH_BUDDYS);
}
