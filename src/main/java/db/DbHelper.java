package db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/** The game's own database; its history tables are made by HistoryStore as they are first used. */
public class DbHelper extends SQLiteOpenHelper {
    private DbHelper(Context context) {
        super(context, "game.db", null, 1);
    }

    public static DbHelper getInstance(Context context) {
        return new DbHelper(context.getApplicationContext());
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
