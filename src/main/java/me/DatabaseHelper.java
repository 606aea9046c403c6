package me;

import android.app.Application;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's own small SQLite file for local lists (the GIF favourites and recents); each user of
 * it creates its own tables, so the schema here is empty.
 */
public final class DatabaseHelper extends SQLiteOpenHelper {

    private static DatabaseHelper instance;

    private DatabaseHelper(Application application) {
        super(application, "local.db", null, 1);
    }

    public static synchronized DatabaseHelper getInstance(Application application) {
        if (instance == null) {
            instance = new DatabaseHelper(application);
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
