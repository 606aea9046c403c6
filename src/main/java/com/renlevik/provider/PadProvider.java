package com.renlevik.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

/**
 * The shared body of the pad providers over one table of sayhi_pad.db (RecentProvider is the
 * older stand-alone copy). URI code 1 is the whole table ("notes"), code 2 one row by its numeric
 * id ("notes/#"), code 3 the rows of one conversation ("notes/title/X", title = X).
 */
abstract class PadProvider extends ContentProvider {

    private final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    private final Uri contentUri;
    private PadDatabaseHelper dbHelper;

    PadProvider(String authority, Uri contentUri) {
        this.contentUri = contentUri;
        uriMatcher.addURI(authority, "notes", 1);
        uriMatcher.addURI(authority, "notes/#", 2);
        uriMatcher.addURI(authority, "notes/title/*", 3);
    }

    /** The table in use now; Tracking.initDatabases switches it to the signed-in user's copy. */
    abstract String table();

    @Override
    public boolean onCreate() {
        dbHelper = PadDatabaseHelper.getInstance(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        final String[] arg = new String[1];
        final String where = whereFor(uri, selection, arg);
        final Cursor c = dbHelper.getReadableDatabase().query(table(), projection, where,
                merge(arg, arg[0] != null, selectionArgs), null, null,
                TextUtils.isEmpty(sortOrder) ? "_id" : sortOrder);
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }

    @Override
    public String getType(Uri uri) {
        switch (uriMatcher.match(uri)) {
            case 2:
                return RecentPadContract.CONTENT_ITEM_TYPE;
            case 1:
            case 3:
                return RecentPadContract.CONTENT_TYPE;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        if (uriMatcher.match(uri) != 1) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        final long rowId = dbHelper.getWritableDatabase().insert(table(), null,
                values != null ? values : new ContentValues());
        if (rowId == -1) {
            throw new SQLException("Failed to insert row into " + uri);
        }
        // The whole table is notified, so the conversation loaders under "title/" reload too.
        getContext().getContentResolver().notifyChange(contentUri, null);
        notifyConversation(values);
        return ContentUris.withAppendedId(contentUri, rowId);
    }

    /**
     * Also names the row's own conversation URI ("title/X"): a resolver that passes a table notice
     * on to observers of that URI only (no descendant walk) still reloads the open chat's loader.
     */
    private void notifyConversation(ContentValues values) {
        if (values != null && values.getAsString("title") != null) {
            getContext().getContentResolver().notifyChange(contentUri.buildUpon().appendPath("title")
                    .appendPath(values.getAsString("title")).build(), null);
        }
    }

    /** All rows in one transaction and one change notice; rows that fail to insert are skipped. */
    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        if (uriMatcher.match(uri) != 1) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        final SQLiteDatabase db = dbHelper.getWritableDatabase();
        int count = 0;
        db.beginTransaction();
        try {
            for (ContentValues v : values) {
                if (db.insert(table(), null, v) != -1) {
                    count++;
                    notifyConversation(v);
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        getContext().getContentResolver().notifyChange(contentUri, null);
        return count;
    }

    @Override
    public int delete(Uri uri, String where, String[] selectionArgs) {
        final String[] args = new String[1];
        final String finalWhere = whereFor(uri, where, args);
        final int count = dbHelper.getWritableDatabase().delete(table(), finalWhere,
                merge(args, args[0] != null, selectionArgs));
        getContext().getContentResolver().notifyChange(contentUri, null);
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String where, String[] selectionArgs) {
        final String[] args = new String[1];
        final String finalWhere = whereFor(uri, where, args);
        final int count = dbHelper.getWritableDatabase().update(table(), values, finalWhere,
                merge(args, args[0] != null, selectionArgs));
        getContext().getContentResolver().notifyChange(contentUri, null);
        return count;
    }

    /**
     * The caller's clause, narrowed to the row or conversation the URI names (its value in arg[0],
     * a parameter placed before the caller's own).
     */
    private String whereFor(Uri uri, String where, String[] arg) {
        final String column;
        switch (uriMatcher.match(uri)) {
            case 1:
                return where;
            case 2:
                column = "_id";
                break;
            case 3:
                column = "title";
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        arg[0] = uri.getLastPathSegment();
        return TextUtils.isEmpty(where) ? column + "=?" : column + "=? AND (" + where + ")";
    }

    private static String[] merge(String[] first, boolean used, String[] rest) {
        if (!used) {
            return rest;
        }
        final int n = rest == null ? 0 : rest.length;
        final String[] args = new String[n + 1];
        args[0] = first[0];
        if (n > 0) {
            System.arraycopy(rest, 0, args, 1, n);
        }
        return args;
    }
}
