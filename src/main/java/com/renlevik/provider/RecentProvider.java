package com.renlevik.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import java.util.HashMap;

/**
 * Content provider over the recents table. URI code 1 is the whole table, and code 2 is a single
 * row addressed by its numeric id.
 */
public class RecentProvider extends ContentProvider {

    /** The table in use now; Tracking.initDatabases switches it to "recents" + the user id. */
    public static volatile String tableName = PadDatabaseHelper.DB_TABLE_RECENTS;

    private static final UriMatcher uriMatcher;
    private static HashMap<String, String> projectionMap;

    static {
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        // This authority must equal PadDatabaseHelper.AUTHORITY_RECENT, or URIs built from
        // RecentPadContract.CONTENT_URI will not match.
        uriMatcher.addURI("com.renlevik.provider.RecentPad", "notes", 1);
        // "#" matches digits only, so for code 2 the second path segment is always a number;
        // notes/5 gives "5".
        uriMatcher.addURI("com.renlevik.provider.RecentPad", "notes/#", 2);

        // Query projections are resolved through this map, which lists only the three recents
        // columns.
        projectionMap = new HashMap<>();
        projectionMap.put(RecentPadContract._ID, RecentPadContract._ID);
        projectionMap.put(RecentPadContract.IS_MYSELF, RecentPadContract.IS_MYSELF);
        projectionMap.put(RecentPadContract.CREATED, RecentPadContract.CREATED);
    }

    private PadDatabaseHelper dbHelper;

    @Override
    public boolean onCreate() {

        /*
         * Gets the shared helper object. Note that the database itself isn't opened until something tries to
         * access it, and it's only created if it doesn't already exist.
         */
        dbHelper = PadDatabaseHelper.getInstance(getContext());

        // Assumes that any failures will be reported by a thrown exception.
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {

        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

        switch (uriMatcher.match(uri)) {
            case 1:
                qb.setTables(tableName);
                qb.setProjectionMap(projectionMap);
                break;

            case 2:
                qb.setTables(tableName);
                qb.setProjectionMap(projectionMap);
                // This is joined with AND to any selection the caller passes, so notes/5 adds
                // "_id=5" to it.
                qb.appendWhere(RecentPadContract._ID + "=" + uri.getPathSegments().get(1));
                break;

            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }

        String orderBy;
        // A null or empty sort order falls back to newest first by creation time.
        if (TextUtils.isEmpty(sortOrder)) {
            orderBy = RecentPadContract.DEFAULT_SORT_ORDER;
        } else {
            orderBy = sortOrder;
        }

        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor c = qb.query(
                db,            // The database to query
                projection,    // The columns to return from the query
                selection,     // The columns for the where clause
                selectionArgs, // The values for the where clause
                null,          // don't group the rows
                null,          // don't filter by row groups
                orderBy        // The sort order
        );

        // Registers the cursor for change notices on this URI and its descendants, so a cursor on
        // notes also refreshes when notes/5 changes.
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }

    @Override
    public String getType(Uri uri) {

    /**
     * Chooses the MIME type based on the incoming URI pattern
     */
        switch (uriMatcher.match(uri)) {

            case 1:
                // If the pattern is for notes, returns the general content type.
                return RecentPadContract.CONTENT_TYPE;

            case 2:
                // If the pattern is for note IDs, returns the note ID content type.
                return RecentPadContract.CONTENT_ITEM_TYPE;

            // If the URI pattern doesn't match any permitted patterns, throws an exception.
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues initialValues) {
        // Validates the incoming URI. Only the full provider URI is allowed for inserts.
        if (uriMatcher.match(uri) != 1) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }

        // A map to hold the new record's values.
        ContentValues values;

        // If the incoming values map is not null, uses it for the new values.
        if (initialValues != null) {
            values = new ContentValues(initialValues);

        } else {
            // Otherwise, create a new value map
            values = new ContentValues();
        }

        SQLiteDatabase db = dbHelper.getWritableDatabase();
        long rowId = db.insert(tableName, null, values);

        // SQLiteDatabase.insert returns -1 on failure. On success the result is an item URI such
        // as notes/12, which matches code 2.
        if (rowId != -1) {
            // Creates a URI with the note ID pattern and the new row ID appended to it.
            Uri noteUri = ContentUris.withAppendedId(RecentPadContract.CONTENT_URI, rowId);

            // Notifies observers registered against this provider that the data changed.
            getContext().getContentResolver().notifyChange(noteUri, null);
            return noteUri;
        }

    /*
     * Insertion failed. Some other error occurred, so throw an exception.
     */
        throw new SQLException("Failed to insert row into " + uri);
    }

    @Override
    public int delete(Uri uri, String where, String[] selectionArgs) {

        SQLiteDatabase localSQLiteDatabase = dbHelper.getWritableDatabase();
        String finalWhere;
        int count;
        switch (uriMatcher.match(uri)) {
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
            case 1:
                // A null where clause deletes every row in the table.
                count = localSQLiteDatabase.delete(tableName, where, selectionArgs);
                break;
            case 2:
                // The caller's clause is wrapped in parentheses so an OR inside it cannot widen
                // the match, as in "_id=7 AND (a=1 OR b=2)".
                finalWhere = RecentPadContract._ID
                        + "=" + uri.getPathSegments().get(1);

                if (!TextUtils.isEmpty(where)) {
                    finalWhere = finalWhere + " AND (" + where + ")";
                }

                count = localSQLiteDatabase.delete(tableName, finalWhere, selectionArgs);
                break;
        }

        // Observers are notified even when no row was removed.
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String where, String[] selectionArgs) {
        int count;
        String finalWhere;
        SQLiteDatabase localSQLiteDatabase = dbHelper.getWritableDatabase();
        switch (uriMatcher.match(uri)) {
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
            case 1:
                // A null where clause updates every row in the table.
                count = localSQLiteDatabase.update(tableName, values, where, selectionArgs);
                break;
            case 2:
                // This uses the same id-plus-parenthesised-clause form as delete.
                finalWhere = RecentPadContract._ID
                        + "=" + uri.getPathSegments().get(1);

                if (!TextUtils.isEmpty(where)) {
                    finalWhere = finalWhere + " AND (" + where + ")";
                }

                count = localSQLiteDatabase.update(tableName, values, finalWhere, selectionArgs);

                break;
        }

        // Observers are notified even when the count is 0.
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }
}
