package com.velbetro.sayhi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;

import com.melrabex.chatroulette.structs.Buddy;
import com.melrabex.chatroulette.structs.GroupMsg;
import com.renlevik.provider.AimPadContract;
import com.renlevik.provider.BuddyPadContract;
import com.renlevik.provider.BuddyProvider;
import com.renlevik.provider.ChatProvider;
import com.renlevik.provider.GroupPadContract;
import com.renlevik.provider.GroupProvider;
import com.renlevik.provider.PhonebookProvider;
import com.renlevik.provider.RecentPadContract;
import com.renlevik.provider.RecentProvider;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Messages, buddies, group messages and recent chats as ActivityHelper stores them, in each user's own tables. */
public class LocalStorageTest extends ServerTestCase {

    private final ContentResolver cr = RuntimeEnvironment.getApplication().getContentResolver();

    @After
    public void sharedTables() {
        ChatProvider.tableName = "notes";
        BuddyProvider.tableName = "users";
        GroupProvider.tableName = "groups";
        RecentProvider.tableName = "recents";
        PhonebookProvider.tableName = "phonebook";
        // a new start opens the database again and makes the shared tables (PadDatabaseHelper.onOpen);
        // the test JVM keeps the one database open, so they are made here for the next tests
        com.renlevik.provider.PadDatabaseHelper.createTables(com.renlevik.provider.PadDatabaseHelper
                .getInstance(RuntimeEnvironment.getApplication()).getWritableDatabase());
    }

    @Before
    public void emptySharedTables() {
        sharedTables();
        // the first user takes over the shared tables: what earlier tests left there must not count
        for (Uri uri : new Uri[]{AimPadContract.CONTENT_URI, BuddyPadContract.CONTENT_URI,
                GroupPadContract.CONTENT_URI, RecentPadContract.CONTENT_URI}) {
            cr.delete(uri, null, null);
        }
    }

    private int count(Uri uri) {
        try (Cursor c = cr.query(uri, new String[]{"_id"}, null, null, null)) {
            return c.getCount();
        }
    }

    @Test
    public void storedThroughActivityHelperAndSeparatePerUser() {
        Tracking.initDatabases(RuntimeEnvironment.getApplication(), true, "10051");
        ActivityHelper.insertRecentMessage(cr, "10045", "hello", (short) 6, 1000L);
        Buddy ann = new Buddy("10045", "Ann", 1);
        ann.setLastSeen(5000L);
        ActivityHelper.refreshBuddy(cr, ann);
        ActivityHelper.bulkInsertGroupMsgs(cr, "10051", Arrays.asList(
                new GroupMsg("777", "first", "10045", 2000L, 1L, (short) 1),
                new GroupMsg("777", "second", "10051", 3000L, 2L, (short) 6)));

        Uri annChat = AimPadContract.CONTENT_URI.buildUpon().appendPath("title")
                .appendPath(String.valueOf("10045".hashCode())).build();
        assertEquals(1, count(annChat));
        assertEquals("Ann", ActivityHelper.loadDatabaseBuddy(cr, "10045").getName());
        assertEquals(2, count(GroupPadContract.CONTENT_URI));
        // one recent row for the chat, one (negative id) for the group
        assertEquals(2, count(RecentPadContract.CONTENT_URI));

        Tracking.initDatabases(RuntimeEnvironment.getApplication(), false, "10052");
        assertEquals(0, count(AimPadContract.CONTENT_URI));
        assertEquals(0, count(RecentPadContract.CONTENT_URI));
        assertNull(ActivityHelper.loadDatabaseBuddy(cr, "10045"));

        Tracking.initDatabases(RuntimeEnvironment.getApplication(), false, "10051");
        assertEquals(1, count(annChat));
        assertEquals(2, count(GroupPadContract.CONTENT_URI));
    }
}
