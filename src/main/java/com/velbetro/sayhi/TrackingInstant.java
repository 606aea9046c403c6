/*
 * Serves as a base application class holding process-wide static state, shared by every screen
 * through static fields. This state includes the executor, a bitmap cache limited by heap size,
 * caches for tags, gifts, settings and seen ids, location fields and a keyword set. Helpers read
 * the caches, match text against the keywords and fetch a buddy's details through IMWrap. On start
 * it sets up storage folders and queues a settings fetch, using https when SSL is supported. It
 * also queues a keyword load, but only when the network is up and no keywords are loaded.
 */
package com.velbetro.sayhi;

import android.graphics.Bitmap;
import android.text.TextUtils;

import androidx.collection.LruCache;
import androidx.multidex.MultiDexApplication;

import com.melrabex.chatroulette.structs.Gift;
import com.melrabex.chatroulette.structs.MyLocation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;

import common.utils.AppUtils;
import network.SslSupport;

public class TrackingInstant extends MultiDexApplication {

    /** When the site last answered a chat room request (ms), 0 before the first. */
    public static volatile long requestReturnedTime;

    public static long getRequestReturnedTime() {
        return requestReturnedTime;
    }


    /**
     * Same instance as AppConfig.executor, so tasks from both share one pool.
     */
    public static final ExecutorService executor =AppConfig.executor;
    /**
     * trackEvent does nothing for ids in this set.
     */
    public static final HashSet<String> blockedIds = new HashSet<>();

    /**
     * The set stays null until keywords are loaded; while it is null, containsKeyword returns
     * false and onCreate queues a load.
     */
    public static Set<String> keywords=null;

    public static final LruCache<String, Bitmap> bitmapCache =
            new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 1024 / 8)) {
                @Override
                protected final void entryRemoved(boolean evicted, String key, Bitmap o, Bitmap n) {
                }

                @Override
                protected final int sizeOf(String key, Bitmap bitmap) {
                    // sizeOf reports KB so it matches the capacity. Example: a 1080x1920 ARGB_8888
                    // bitmap is 4320 * 1920 = 8294400 bytes, which is 8100 KB. Bitmaps under 1 KB
                    // count as 0.
                    int bytes = bitmap.getRowBytes() * bitmap.getHeight();
                    return bytes >> 10; // bytes -> KB
                }
            };

    /** Fetches the buddy's details (and avatar) and tells the listener the fetch's code. */
    public static void loadBuddy(android.app.Activity activity, String buddyId,
                                 final com.melrabex.chatroulette.callback.UpdateListener listener) {
        IMWrap.getInstance().fetchBuddyAsync(activity, buddyId, new ITaskCallback.Stub() {
            @Override
            public void notifyTask(int code, String msg) {
                // The fetch's code and message are passed to the listener unchanged.
                listener.onUpdate(code, msg);
            }
        });
    }

    public static Bitmap getCachedBitmap(String uid) {
        final Bitmap bitmap = bitmapCache.get(uid);
        if (bitmap != null) {
            if (!bitmap.isRecycled()) {
                return bitmap;
            } else {
                // A recycled bitmap is dropped from the cache and null is returned, so the caller
                // loads a fresh one.
                bitmapCache.remove(uid);
            }
        }
        return null;
    }


    public static boolean containsKeyword(final String txt) {
        if ((keywords == null) || TextUtils.isEmpty(txt)) {
            return false;
        }
        // Only space characters are removed before lowercasing. For example, "Hello World" becomes
        // "helloworld" and matches the keyword "lowo". A keyword with capitals or spaces can never
        // match.
        final String compact=txt.replace(" ","").toLowerCase();
        for (String keyword:keywords) {
            if (compact.indexOf(keyword)!=-1) return true;
        }
        return false;
    }

    public static boolean locationReady = false;
    public static boolean locationRequested = false;
    public static long startTime = 0L;
    public static long lastUpdateTime = 0L;
    public static MyLocation location = null;

    public static final HashMap<String, List<String>> buddyTags = new HashMap<>();

    public static List<String> getBuddyTags(final String uid) {
        try {
            // A uid with no entry gives null, not an empty list.
            if (buddyTags.containsKey(uid)) {
                return buddyTags.get(uid);
            }
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }
        return null;
    }

    public static ArrayList pendingList = null;

    /** The current time in ms, as the day counters of the account screens read it. */
    public static long now() {
        return System.currentTimeMillis();
    }

    public static long getElapsedTime() {
        // While startTime is still 0, this returns the full epoch time in milliseconds.
        return System.currentTimeMillis() - startTime;
    }


    public static final HashMap<String, List<Gift>> giftCache = new HashMap<>();

    public static final HashSet<String> seenIds = new HashSet<>();
    public static final HashMap<String, String> settingsCache = new HashMap<>();

    public static void evictBitmap(final String a_r_id) {
        bitmapCache.remove(a_r_id);
    }

    @Override
    public void onCreate() {

        super.onCreate();
        // the storage folders that common.utils.Tracking set up in another version
        common.utils.Tracking.initDirectories(this);
        final boolean ssl = SslSupport.isSupported(this);
        // The scheme string and the SSL flag are both passed to the settings fetch.
        executor.execute(new androidx.work.impl.FetchSettingsTask(2, this, ssl ? "https://" : "http://", ssl));

        // The keyword load is skipped offline, and also when keywords were already loaded.
        if (AppUtils.isNetworkAvailable(this) && keywords == null) {
            AppConfig.executor.execute(new com.melrabex.chatroulette.request.LoadKeywordsTask(0, this, null));
        }

    }

}
