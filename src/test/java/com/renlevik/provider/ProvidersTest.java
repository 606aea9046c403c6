package com.renlevik.provider;

import com.velbetro.sayhi.ServerTestCase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The local stores: rows by conversation ("title/X") and by id, bulk group messages, per-user tables. */
public class ProvidersTest extends ServerTestCase {

    private final ContentResolver cr = RuntimeEnvironment.getApplication().getContentResolver();

    @After
    public void sharedTables() {
        switchUser("");
    }

    /** What Tracking.initDatabases does for a user that has no tables yet. */
    private static void switchUser(String uid) {
        ChatProvider.tableName = "notes" + uid;
        BuddyProvider.tableName = "users" + uid;
        GroupProvider.tableName = "groups" + uid;
        RecentProvider.tableName = "recents" + uid;
        PhonebookProvider.tableName = "phonebook" + uid;
        PadDatabaseHelper dbh = PadDatabaseHelper.getInstance(RuntimeEnvironment.getApplication());
        if (!dbh.tableExists(ChatProvider.tableName)) {
            PadDatabaseHelper.createTables(dbh.getWritableDatabase());
        }
    }

    private void insertMessage(int title, String note, long created) {
        ContentValues v = new ContentValues();
        v.put("title", title);
        v.put("note", note);
        v.put("myself", 6);
        v.put("created", created);
        cr.insert(AimPadContract.CONTENT_URI, v);
    }

    private int count(Uri uri, String where, String... args) {
        try (Cursor c = cr.query(uri, new String[]{"_id"}, where, args.length == 0 ? null : args, null)) {
            return c.getCount();
        }
    }

    @Test
    public void conversationPathSelectsOneChatAndIdPathOneRow() {
        // the test JVM keeps one database: earlier tests' rows stay in the shared tables
        switchUser("40");
        int ann = "10045".hashCode(), bob = "10046".hashCode();
        insertMessage(ann, "hi Ann", 1000);
        insertMessage(ann, "bye Ann", 2000);
        insertMessage(bob, "hi Bob", 1500);
        Uri annChat = AimPadContract.CONTENT_URI.buildUpon().appendPath("title").appendPath(String.valueOf(ann)).build();
        try (Cursor c = cr.query(annChat, new String[]{"_id", "note"}, null, null, "created DESC")) {
            assertEquals(2, c.getCount());
            c.moveToFirst();
            assertEquals("bye Ann", c.getString(1));
            long id = c.getLong(0);
            ContentValues v = new ContentValues();
            v.put("myself", 4);
            assertEquals(1, cr.update(Uri.withAppendedPath(AimPadContract.CONTENT_URI, String.valueOf(id)), v, null, null));
        }
        assertEquals(1, count(AimPadContract.CONTENT_URI, "myself=?", "4"));
        // the caller's own clause is narrowed to the conversation, its arguments after the path's
        assertEquals(1, count(annChat, "created>?", "1200"));
        assertEquals(1, cr.delete(annChat, "created<?", new String[]{"1200"}));
        assertEquals(2, count(AimPadContract.CONTENT_URI, null));
    }

    @Test
    public void bulkGroupMessagesInOneNoticeAndUnknownPathsRefused() {
        ContentValues[] rows = new ContentValues[3];
        for (int i = 0; i < 3; i++) {
            rows[i] = new ContentValues();
            rows[i].put("title", 777);
            rows[i].put("note", "m" + i);
            rows[i].put("sender", "10045");
            rows[i].put("mid", i);
            rows[i].put("created", 100 + i);
        }
        assertEquals(3, cr.bulkInsert(GroupPadContract.CONTENT_URI, rows));
        assertEquals(3, count(GroupPadContract.CONTENT_URI, "title=?", "777"));
        try {
            cr.query(Uri.parse("content://com.renlevik.provider.GroupPad/other"), null, null, null, null);
            throw new AssertionError("unknown path accepted");
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void secondUsersTablesAreSeparateFromTheFirsts() {
        switchUser("41");
        insertMessage(5, "for 41", 1);
        ContentValues recent = new ContentValues();
        recent.put("_id", 5);
        recent.put("myself", 6);
        recent.put("created", 1);
        cr.insert(RecentPadContract.CONTENT_URI, recent);
        switchUser("42");
        assertEquals(0, count(AimPadContract.CONTENT_URI, null));
        assertEquals(0, count(RecentPadContract.CONTENT_URI, null));
        switchUser("41");
        assertEquals(1, count(AimPadContract.CONTENT_URI, null));
        assertEquals(1, count(RecentPadContract.CONTENT_URI, null));
        PadDatabaseHelper dbh = PadDatabaseHelper.getInstance(RuntimeEnvironment.getApplication());
        assertTrue(dbh.tableExists("users42"));
        assertFalse(dbh.tableExists("users43"));
    }
}
