package storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import androidx.lifecycle.MutableLiveData;

import com.velbetro.sayhi.AppPrefs;

/**
 * The drift bottles kept on the device, one database per account: the profiles on the bottles'
 * other sides and the bottles fetched, with which of them were changed since they were last read.
 */
public final class BottleStore extends SQLiteOpenHelper {

    private static BottleStore instance;
    private static String instanceOwner;

    /** Changes whenever the unread bottles may have changed (a version number, not the count). */
    public final MutableLiveData<Integer> unreadCount = new MutableLiveData<>(0);
    private int version;

    private BottleStore(Context context, String owner) {
        super(context.getApplicationContext(), "bottle_" + owner + ".db", null, 1);
    }

    /** The store of the account signed in now. */
    public static synchronized BottleStore getInstance(Context context) {
        final String owner = AppPrefs.getHiNo(context);
        if (instance == null || !String.valueOf(owner).equals(instanceOwner)) {
            if (instance != null) instance.close();
            instance = new BottleStore(context, String.valueOf(owner));
            instanceOwner = String.valueOf(owner);
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE profile (id TEXT PRIMARY KEY, updated INTEGER, json TEXT)");
        db.execSQL("CREATE TABLE bottle (id TEXT PRIMARY KEY, type INTEGER, updated INTEGER, uid TEXT,"
                + " json TEXT, unread INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public String getProfileJson(String id) {
        try (Cursor c = getReadableDatabase().rawQuery("SELECT json FROM profile WHERE id = ?",
                new String[]{id})) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    /** Saves a profile unless the one stored is as new; whether it was saved. */
    public synchronized boolean saveProfile(Long updated, String id, String json) {
        final long time = updated == null ? 0 : updated;
        if (storedTime("profile", id) >= time) return false;
        final ContentValues v = new ContentValues();
        v.put("id", id);
        v.put("updated", time);
        v.put("json", json);
        getWritableDatabase().insertWithOnConflict("profile", null, v, SQLiteDatabase.CONFLICT_REPLACE);
        return true;
    }

    /**
     * Saves a bottle unless the one stored is as new. A newer bottle saved with countUnread is
     * unread until markRead; without it, it keeps whether it was read.
     */
    public synchronized void saveBottle(int type, long updated, String id, String uid, String json,
            boolean countUnread) {
        final long stored = storedTime("bottle", id);
        if (stored >= updated) return;
        final ContentValues v = new ContentValues();
        v.put("id", id);
        v.put("type", type);
        v.put("updated", updated);
        v.put("uid", uid);
        v.put("json", json);
        if (countUnread) {
            v.put("unread", 1);
        } else if (stored < 0) {
            v.put("unread", 0);
        }
        final SQLiteDatabase db = getWritableDatabase();
        if (stored < 0) {
            db.insert("bottle", null, v);
        } else {
            db.update("bottle", v, "id = ?", new String[]{id});
        }
        if (countUnread) unreadCount.postValue(++version);
    }

    public synchronized void markRead(String id) {
        final ContentValues v = new ContentValues();
        v.put("unread", 0);
        if (getWritableDatabase().update("bottle", v, "id = ? AND unread = 1", new String[]{id}) > 0) {
            unreadCount.postValue(++version);
        }
    }

    public int countUnread() {
        try (Cursor c = getReadableDatabase().rawQuery("SELECT COUNT(*) FROM bottle WHERE unread = 1", null)) {
            return c.moveToFirst() ? c.getInt(0) : 0;
        }
    }

    public boolean isUnread(String id) {
        try (Cursor c = getReadableDatabase().rawQuery("SELECT unread FROM bottle WHERE id = ?",
                new String[]{id})) {
            return c.moveToFirst() && c.getInt(0) == 1;
        }
    }

    private long storedTime(String table, String id) {
        try (Cursor c = getReadableDatabase().rawQuery("SELECT updated FROM " + table + " WHERE id = ?",
                new String[]{id})) {
            return c.moveToFirst() ? c.getLong(0) : -1;
        }
    }
}
