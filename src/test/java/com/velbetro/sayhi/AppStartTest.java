package com.velbetro.sayhi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;

import androidx.appcompat.app.AppCompatDelegate;

import com.renlevik.provider.ChatProvider;
import com.renlevik.provider.PadDatabaseHelper;

import java.util.Arrays;
import java.util.HashSet;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import options.OptionManager;

/** The Application's start (Tracking over TrackingInstant) against the back-end stand-in, and the rules it sets up. */
@Config(application = Tracking.class)
public class AppStartTest extends ServerTestCase {

    @Test
    public void startLoadsKeywordsSetsThemeAndOptions() throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof Tracking);
        // the keyword load runs on the shared executor against the stand-in
        for (int i = 0; i < 100 && TrackingInstant.keywords == null; i++) {
            Thread.sleep(50);
        }
        assertNotNull(TrackingInstant.keywords);
        assertEquals(AppCompatDelegate.MODE_NIGHT_NO, AppCompatDelegate.getDefaultNightMode());
        assertTrue(OptionManager.isSelected(app, OptionManager.Option.DEFAULT));
        assertTrue(new java.io.File(AppConfig.picDir).isDirectory());
    }

    @Test
    public void trackEventNeedsAUserIdAndReachesTheServer() throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        final AtomicInteger code = new AtomicInteger(Integer.MIN_VALUE);
        final CountDownLatch done = new CountDownLatch(1);
        Tracking.trackEvent("chat", "open", "", app, c -> { code.set(c); done.countDown(); });
        assertFalse(done.await(300, TimeUnit.MILLISECONDS));
        Tracking.trackEvent("chat", "open", "1001", app, c -> { code.set(c); done.countDown(); });
        assertTrue(done.await(5, TimeUnit.SECONDS));
        assertEquals(0, code.get());
    }

    @Test
    public void initDatabasesHandsTheSharedTablesToTheUserOnce() {
        final Application app = RuntimeEnvironment.getApplication();
        final PadDatabaseHelper dbh = PadDatabaseHelper.getInstance(app);
        // the shared (pre-login) chat table
        dbh.getWritableDatabase().execSQL("CREATE TABLE IF NOT EXISTS notes (_id INTEGER PRIMARY KEY)");
        Tracking.initDatabases(app, true, "77");
        assertEquals("notes77", ChatProvider.tableName);
        assertTrue(dbh.tableExists("notes77"));
        assertFalse(dbh.tableExists("notes"));
        // the next user finds nothing shared left: its tables are made fresh
        Tracking.initDatabases(app, true, "78");
        assertTrue(dbh.tableExists("notes78"));
        assertTrue(dbh.tableExists("users78"));
    }

    @Test
    public void keywordFilterMatchesWithoutSpacesOrCase() {
        TrackingInstant.keywords = new HashSet<>(Arrays.asList("badword"));
        try {
            assertTrue(TrackingInstant.containsKeyword("a Bad Word here"));
            assertFalse(TrackingInstant.containsKeyword("a good word"));
            assertFalse(TrackingInstant.containsKeyword(""));
        } finally {
            TrackingInstant.keywords = null;
        }
        assertFalse(TrackingInstant.containsKeyword("badword"));
    }

    @Test
    public void bitmapCacheCountsKilobytesAndDropsRecycled() {
        final Bitmap b = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        TrackingInstant.bitmapCache.put("k", b);
        assertEquals(16, TrackingInstant.bitmapCache.size() - sizeWithout("k"));
        b.recycle();
        assertNull(TrackingInstant.getCachedBitmap("k"));
        assertNull(TrackingInstant.bitmapCache.get("k"));
    }

    private static int sizeWithout(String key) {
        final Bitmap b = TrackingInstant.bitmapCache.remove(key);
        final int size = TrackingInstant.bitmapCache.size();
        TrackingInstant.bitmapCache.put(key, b);
        return size;
    }
}
