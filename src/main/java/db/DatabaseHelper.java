package db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The board's own database: one row per message the member keeps (_id the message id, title,
 * created, note 1 for a favourite, myself 1 for a post of the member's not opened since).
 */
public final class DatabaseHelper extends SQLiteOpenHelper {

    static final String TABLE = "messages";
    private static DatabaseHelper instance;

    private DatabaseHelper(Context context) {
        super(context, "messageboard.db", null, 1);
    }

    public static synchronized DatabaseHelper getInstance(Context context) {
        if (instance == null) {
            instance = new DatabaseHelper(context.getApplicationContext());
        }
        return instance;
    }

    /** Closes the database when the board closes; the next getInstance opens it again. */
    public static synchronized void release() {
        if (instance != null) {
            instance.close();
            instance = null;
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY, title TEXT, created INTEGER,"
                + " note INTEGER DEFAULT 0, myself INTEGER DEFAULT 0)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public int update(ContentValues values, String where) {
        return getWritableDatabase().update(TABLE, values, where, null);
    }

    /** Updates the message's row, or adds one when it has none. */
    public void put(String id, ContentValues values) {
        if (getWritableDatabase().update(TABLE, values, "_id=?", new String[]{id}) == 0) {
            values.put("_id", Long.valueOf(id));
            getWritableDatabase().insert(TABLE, null, values);
        }
    }

    public Cursor queryMessages(String selection, String order, String[] projection, String[] selectionArgs) {
        return getReadableDatabase().query(TABLE, projection, selection, selectionArgs, null, null, order);
    }
}
