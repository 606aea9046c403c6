/*
 * Keeps one SQLite helper for the whole app and defines the pad database's tables: five shared
 * tables made on creation, plus per-user copies whose names come from each provider's static
 * tableName field. onCreate and onUpgrade build the shared schema by version, and onOpen restores
 * any shared table that has been renamed away. tableExists, renameTable and the create*Table
 * methods let the login code move shared rows to a user's name and create the rest. The contract
 * classes read the authority strings here to build their content URIs.
 */
package com.renlevik.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class PadDatabaseHelper extends SQLiteOpenHelper {

    protected static final String AUTHORITY_AIM = "com.renlevik.provider.AimPad";

    protected static final String AUTHORITY_BUDDY = "com.renlevik.provider.BuddyPad";

    static final String AUTHORITY_GROUP = "com.renlevik.provider.GroupPad";

    static final String AUTHORITY_PHONEBOOK="com.renlevik.provider.PhonebookPad";

    protected static final String AUTHORITY_RECENT = "com.renlevik.provider.RecentPad";
    private static final String DB_TABLE_AIMS = "notes";
    private static final String DB_TABLE_GROUPS = "groups";
    static final String DB_TABLE_RECENTS = "recents";
    static final String DB_TABLE_PHONEBOOK = "phonebook";

    private static final int DB_VERSION = 4;
    private static final String DB_NAME = "sayhi_pad.db";
    /**
     * Every shared CREATE statement begins with exactly "CREATE TABLE", which onOpen relies on
     * when it rewrites each one to "CREATE TABLE IF NOT EXISTS".
     */
    private static final String DB_CREATE_BUDDYS =
            "CREATE TABLE users (_id INTEGER PRIMARY KEY,hino TEXT,name TEXT,gender TINYINT,img TEXT,lat FLOAT,lon FLOAT,status TEXT);";

    private static final String DB_CREATE_AIMS =
            "CREATE TABLE " + DB_TABLE_AIMS
                    + " (_id INTEGER PRIMARY KEY,title INTEGER,note TEXT,created INTEGER,myself TINYINT);";

    private static final String DB_CREATE_GROUPS =
            "CREATE TABLE " + DB_TABLE_GROUPS
                    + " (_id INTEGER PRIMARY KEY,title INTEGER,note TEXT,created INTEGER,myself TINYINT,sender TEXT,mid INTEGER);";

    private static final String DB_CREATE_RECENTS =
            "CREATE TABLE " + DB_TABLE_RECENTS
                    + " (" + RecentPadContract._ID + " INTEGER PRIMARY KEY,"
                    + RecentPadContract.CREATED + " INTEGER,"
                    + RecentPadContract.IS_MYSELF + " TINYINT"
                    + ");";

    private static final String DB_CREATE_PHONEBOOK =
            "CREATE TABLE " + DB_TABLE_PHONEBOOK
                    + " (" + PhonebookPadContract._ID + " INTEGER PRIMARY KEY,"
                    + PhonebookPadContract.CREATED + " INTEGER,"
                    + PhonebookPadContract.TYPE + " TINYINT,"
                    + "dis INTEGER,"
                    + "lu INTEGER,"
                    + "ls INTEGER,"
                    + "ns INTEGER,"
                    + PhonebookPadContract.TEXT + " TEXT"
                    + ");";

    private static PadDatabaseHelper instance;

    private PadDatabaseHelper(Context context) {
        // Passing the application context means an Activity handed in by a caller is not held by
        // the static singleton.
        super(context.getApplicationContext() /* Ensure we return the App level context */, DB_NAME,/* db name */null, DB_VERSION);
    }

    /**
     * Helper function to get the one and only instance of this class
     */
    public static synchronized PadDatabaseHelper getInstance(Context context) {
        // Because the method is synchronized, the null check and the creation happen as one step,
        // so threads calling at once get the same instance; the context from the first call is the
        // one used.
        if (instance == null) {
            instance = new PadDatabaseHelper(context);
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs only when the file has no schema yet and creates all five tables at version 4, so
        // onUpgrade does not run for a fresh database.
        db.execSQL(DB_CREATE_AIMS);
        db.execSQL(DB_CREATE_BUDDYS);
        db.execSQL(DB_CREATE_GROUPS);
        db.execSQL(DB_CREATE_RECENTS);
        db.execSQL(DB_CREATE_PHONEBOOK);
        Log.i("DatabaseHelper", "db created!!!");
    }

    /**
     * The screens before a login use the shared tables; once Tracking.initDatabases has handed them
     * to a user they are made again, empty.
     */
    @Override
    public void onOpen(SQLiteDatabase db) {
        // The rewrite only adds IF NOT EXISTS, so tables already present keep their rows, and any
        // missing table is made again, empty.
        db.execSQL(DB_CREATE_AIMS.replace("CREATE TABLE", "CREATE TABLE IF NOT EXISTS"));
        db.execSQL(DB_CREATE_BUDDYS.replace("CREATE TABLE", "CREATE TABLE IF NOT EXISTS"));
        db.execSQL(DB_CREATE_GROUPS.replace("CREATE TABLE", "CREATE TABLE IF NOT EXISTS"));
        db.execSQL(DB_CREATE_RECENTS.replace("CREATE TABLE", "CREATE TABLE IF NOT EXISTS"));
        db.execSQL(DB_CREATE_PHONEBOOK.replace("CREATE TABLE", "CREATE TABLE IF NOT EXISTS"));
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Creates the tables that were added after the old version
        Log.w("DatabaseHelper", "Upgrading database from version " + oldVersion + " to " + newVersion);
        // Only an upgrade to version 4 does anything, and each branch adds just the tables the old
        // version lacked: from 2, for example, only recents and phonebook are added. Any other
        // version pair changes nothing here, though onOpen runs afterwards and still creates any
        // missing table.
        if (newVersion == 4) {
            if (oldVersion == 1) {
                db.execSQL(DB_CREATE_GROUPS);
                db.execSQL(DB_CREATE_RECENTS);
                db.execSQL(DB_CREATE_PHONEBOOK);
            }else if (oldVersion == 2) {
                db.execSQL(DB_CREATE_RECENTS);
                db.execSQL(DB_CREATE_PHONEBOOK);
            }else if (oldVersion == 3) {
                db.execSQL(DB_CREATE_PHONEBOOK);
            }
        }
    }



    // ---- Per-user tables: Tracking.initDatabases names them after the user and creates or
    // renames them with these. The columns are those of the shared tables above. ----

    /** True when the table exists in this database (the name is a parameter). */
    public boolean tableExists(String table) {
        // Looks the name up in sqlite_master, binding it as a parameter; the finally block closes
        // the cursor even if moveToFirst throws.
        final android.database.Cursor c = getReadableDatabase().rawQuery(
                "SELECT 1 FROM sqlite_master WHERE type='table' AND name=?", new String[]{table});
        try {
            return c.moveToFirst();
        } finally {
            c.close();
        }
    }

    /** Hands one table's rows to another name; table names cannot be parameters, so they are quoted. */
    public void renameTable(String from, String to) {
        // The rows and columns stay as they are and only the name changes; SQLite rejects the
        // rename if the target name is already taken.
        getWritableDatabase().execSQL("ALTER TABLE " + quote(from) + " RENAME TO " + quote(to));
    }

    private static String quote(String table) {
        // Wraps the name in double quotes and doubles any quote inside it, so a"b becomes "a""b"
        // and is read as one identifier.
        return "\"" + table.replace("\"", "\"\"") + "\"";
    }

    /**
     * Each create*Table method reads its provider's tableName when it is called, so that field
     * must already hold the user's name. IF NOT EXISTS leaves alone, with its rows, any table that
     * renameTable has already moved.
     */
    public static void createChatTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS " + quote(ChatProvider.tableName)
                + " (_id INTEGER PRIMARY KEY,title INTEGER,note TEXT,created INTEGER,myself TINYINT);");
    }

    public static void createUsersTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS " + quote(BuddyProvider.tableName)
                + " (_id INTEGER PRIMARY KEY,hino TEXT,name TEXT,gender TINYINT,img TEXT,lat FLOAT,lon FLOAT,status TEXT);");
    }

    public static void createGroupsTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS " + quote(GroupProvider.tableName)
                + " (_id INTEGER PRIMARY KEY,title INTEGER,note TEXT,created INTEGER,myself TINYINT,sender TEXT,mid INTEGER);");
    }

    public static void createRecentsTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS " + quote(RecentProvider.tableName)
                + " (" + RecentPadContract._ID + " INTEGER PRIMARY KEY,"
                + RecentPadContract.CREATED + " INTEGER,"
                + RecentPadContract.IS_MYSELF + " TINYINT);");
    }

    public static void createPhonebookTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS " + quote(PhonebookProvider.tableName)
                + " (" + PhonebookPadContract._ID + " INTEGER PRIMARY KEY,"
                + PhonebookPadContract.CREATED + " INTEGER,"
                + PhonebookPadContract.TYPE + " TINYINT,dis INTEGER,lu INTEGER,ls INTEGER,ns INTEGER,"
                + PhonebookPadContract.TEXT + " TEXT);");
    }

    /** Creates the five tables under the current user's names. */
    public static void createTables(SQLiteDatabase db) {
        // The order does not matter, because the five statements are independent and none of the
        // tables refers to another.
        createChatTable(db);
        createUsersTable(db);
        createGroupsTable(db);
        createRecentsTable(db);
        createPhonebookTable(db);
    }
}
