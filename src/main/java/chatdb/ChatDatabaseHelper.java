package chatdb;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import match.MatchStore;

import users.UserStore;

/** The moxi plug-in's database: the current user's tables of users met and matches. */
public final class ChatDatabaseHelper extends SQLiteOpenHelper {

    private static ChatDatabaseHelper helper;

    private ChatDatabaseHelper(Context context) {
        super(context, "moxi.db", null, 1);
    }

    public static synchronized ChatDatabaseHelper getHelper(Context context) {
        if (helper == null) {
            helper = new ChatDatabaseHelper(context.getApplicationContext());
        }
        return helper;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        resetDatabase(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /** Makes the current user's tables (the names UserStore and MatchStore hold) where missing. */
    public static void resetDatabase(SQLiteDatabase db) {
        // table names can't be parameters; they are "users"/"match" and the user's id
        db.execSQL("CREATE TABLE IF NOT EXISTS \"" + UserStore.usersTable
                + "\" (id TEXT PRIMARY KEY, name TEXT, avatar TEXT, ts INTEGER)");
        db.execSQL("CREATE TABLE IF NOT EXISTS \"" + MatchStore.matchTable
                + "\" (id TEXT PRIMARY KEY, name TEXT, state INTEGER, ts INTEGER)");
    }
}
