/*
 * Acts as the application class, on top of the shared state and startup of TrackingInstant. On
 * start it points the content providers at the saved user's tables, makes sure some option is
 * selected, loads preferences and theme, and queues background tasks plus TikTok SDK setup. Static
 * helpers queue tracking events on the shared executor, cache each buddy's phonebook type, and
 * keep typed text drafts per tab and id. They also start a TikTok sign-in and check for the TikTok
 * app. As a RequestHandler it sends an email and code for verification off the main thread.
 */
package com.velbetro.sayhi;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteCantOpenDatabaseException;
import android.database.sqlite.SQLiteException;
import android.text.Editable;
import android.text.TextUtils;

import androidx.appcompat.app.AppCompatDelegate;

import com.bytedance.sdk.open.tiktok.TikTokOpenApiFactory;
import com.bytedance.sdk.open.tiktok.TikTokOpenConfig;
import com.melrabex.chatroulette.structs.Buddy;
import com.renlevik.provider.BuddyProvider;
import com.renlevik.provider.ChatProvider;
import com.renlevik.provider.GroupProvider;
import com.renlevik.provider.PadDatabaseHelper;
import com.renlevik.provider.PhonebookProvider;
import com.renlevik.provider.RecentProvider;

import java.util.HashMap;

import callback.ResultCallback;
import common.utils.AppUtils;
import common.utils.DensityUtils;
import com.renlevik.provider.BuddyPadContract;
import com.renlevik.provider.PhonebookPadContract;
import handler.RequestHandler;
import listener.TrackListener;
import locale.LanguageHelper;
import options.OptionManager;
import renderer.RendererConfig;

public class Tracking extends TrackingInstant implements RequestHandler {


    public static final int NONE = 0;

    public static void checkMode(RendererConfig.Version mode) {
        switch (mode) {
            case LATEST:
                break;
            case LEGACY:
                break;
        }
    }

    /**
     * Static flag set by enable and disable, starting false.
     */
    private static boolean enabled;

    public static void disable() {
        enabled = false;
    }

    public static void enable() {
        enabled = true;
    }

    public static boolean isEnabled() {
        return enabled;
    }

    /**
     * The event is dropped silently when the id is null or empty, listed in blockedIds, or when
     * there is no network. Otherwise a TrackEventTask goes to the shared executor, so the caller
     * never waits on the network. Exceptions are printed, not thrown.
     */
    public static void trackEvent(final String screen, final String point, final String a_r_id, final Context context, final TrackListener game) {

        try {
            if (a_r_id == null || a_r_id.length() == 0 || blockedIds.contains(a_r_id) || !AppUtils.isNetworkAvailable(context)) {
                return;
            }
            executor.execute(new f5.TrackEventTask(a_r_id, screen, point, game, 7));
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }
    }

    /**
     * Maps each buddy id to its phonebook type, with 0 stored when no row exists.
     */
    private static final HashMap<String, Short> typeCache = new HashMap<>();

    /**
     * Returns true only when the phonebook row's type is 1. The first result per id is cached,
     * including misses stored as 0, so later calls never query again. Example: the first call
     * reads type 3, caches 3 and returns false, and the next call returns false straight from the
     * cache.
     */
    public static boolean hasSpecialType(ContentResolver rslv, Buddy b) {
        Cursor c = null;
        try {
            if (typeCache.containsKey(b.getId())) {
                return typeCache.get(b.getId()) == 1;
            }
            // Only the type column of the row whose _id equals the buddy id is read.
            c = rslv.query(PhonebookPadContract.CONTENT_URI, new String[]{"type"}, "_id=" + b.getId(), null, null);
            if (c == null || c.getCount() == 0) {
                typeCache.put(b.getId(), (short) 0);
                return false;
            }
            c.moveToFirst();
            short type = c.getShort(0);
            // The type is cached even when it is not 1, so repeat lookups of non-special buddies
            // also skip the query.
            typeCache.put(b.getId(), (short) type);
            if (type == 1) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closing in finally covers every path, and c stays null on the cache-hit return.
            if (c != null) {
                try {
                    c.close();
                } catch (Exception ignored) {
                }
            }
        }

        // This is reached for a type other than 1 or after an exception. An exception before the
        // cache write leaves the id uncached, so the next call queries again.
        return false;
    }

    /**
     * Set at start (CheckTikTokInstalledTask) once the TikTok SDK is set up: whether the TikTok app
     * is installed.
     */
    static volatile boolean tikTokInstalled = false;

    /** The TikTok login is offered only when the SDK was set up and the TikTok app is there. */
    public static boolean isTikTokEnabled(final Context context) {
        // While the flag is still false, for example before CheckTikTokInstalledTask has run, this
        // falls back to a package check on every call.
        return tikTokInstalled || isTikTokInstalled(context);
    }

    /** Asks TikTok to sign the user in; the answer comes to tiktokapi.TikTokEntryActivity. */
    public static void startTikTokLogin(final android.app.Activity activity) {
        final com.bytedance.sdk.open.tiktok.authorize.model.Authorization.Request request =
                new com.bytedance.sdk.open.tiktok.authorize.model.Authorization.Request();
        // Only basic user info is requested, and the state carries the request time in
        // milliseconds.
        request.scope = "user.info.basic";
        request.state = String.valueOf(System.currentTimeMillis());
        TikTokOpenApiFactory.create(activity).authorize(request);
    }

    public static boolean isTikTokInstalled(final Context context) {
        // The app counts as installed if either of the two package names is found.
        return DensityUtils.isAppInstalled(context, "com.ss.android.ugc.trill") || DensityUtils.isAppInstalled(context, "com.zhiliaoapp.musically");
    }

    @Override
    public final void handle(String[] params, final ResultCallback callback) {
        // params must hold at least two entries, email then code, or this throws
        // ArrayIndexOutOfBoundsException.
        String email = params[0];
        String code = params[1];
        IMWrap.getInstance();
        // MainThreadResultCallback wraps the caller's callback together with this context and the
        // params.
        MainThreadResultCallback task = new MainThreadResultCallback(this, params, callback, 3);
        // Without a network nothing is queued, so the callback is never invoked.
        if (AppUtils.isNetworkAvailable(this)) {
            AppConfig.executor.execute(new VerifyEmailTask(1, task, email, code));
        }
    }

    private static final HashMap<String, CharSequence> textCache = new HashMap<>();

    /**
     * Drafts are keyed as tabId, an underscore, then the id; for example tab 2 and id "abc" give
     * "2_abc". The Editable reference itself is stored.
     */
    public static void cacheText(final String a_r_id, final Editable text, final int tabId) {
        // Null or empty text removes the entry instead of storing an empty draft.
        if (TextUtils.isEmpty(text)) {
            textCache.remove(tabId + "_" + a_r_id);
        } else {
            textCache.put(tabId + "_" + a_r_id, text);
        }
    }

    public static CharSequence getCachedText(int tabId, final String a_r_id) {
        return textCache.get(tabId + "_" + a_r_id);
    }

    /**
     * Points the providers at the tables of the given user. If merge is set and the
     * user's tables don't exist yet, the shared tables are renamed to them.
     */
    public static void initDatabases(final Context context, boolean merge, final String uid) {
        // The call does nothing for an empty uid, or when the providers already use this uid's
        // tables. Example: uid "42" yields notes42, users42, phonebook42, recents42 and groups42.
        if (TextUtils.isEmpty(uid)) return;
        if (((ChatProvider.tableName.equals("notes" + uid))) ) return;
        // The static table names change before any existence check, so the providers switch even
        // if the steps below fail.
        ChatProvider.tableName = "notes" + uid;
        BuddyProvider.tableName = "users" + uid;
        PhonebookProvider.tableName = "phonebook" + uid;
        RecentProvider.tableName = "recents" + uid;
        GroupProvider.tableName = "groups" + uid;
        final PadDatabaseHelper dbh = PadDatabaseHelper.getInstance(context);
        try {
            if (!dbh.tableExists(ChatProvider.tableName)) {
                // The shared tables are renamed only when the user's notes table is missing, the
                // shared notes table exists and merge is set. Each other table is then handled on
                // its own: a rename that throws SQLiteException is replaced by creating that
                // table.
                if (dbh.tableExists("notes") && merge) {
                    dbh.renameTable("notes", ChatProvider.tableName);
                    try {
                        if (!dbh.tableExists(BuddyProvider.tableName)) {
                            dbh.renameTable("users", BuddyProvider.tableName);
                        }
                    } catch (SQLiteException ignored) {
                        PadDatabaseHelper.createUsersTable(dbh.getWritableDatabase());
                    }
                    try {
                        if (!dbh.tableExists(GroupProvider.tableName)) {
                            dbh.renameTable("groups", GroupProvider.tableName);
                        }
                    } catch (SQLiteException ignored) {
                        PadDatabaseHelper.createGroupsTable(dbh.getWritableDatabase());
                    }
                    try {
                        if (!dbh.tableExists(RecentProvider.tableName)) {
                            dbh.renameTable("recents", RecentProvider.tableName);
                        }
                    } catch (SQLiteException ignored) {
                        PadDatabaseHelper.createRecentsTable(dbh.getWritableDatabase());
                    }
                    try {
                        if (!dbh.tableExists(PhonebookProvider.tableName)) {
                            dbh.renameTable("phonebook", PhonebookProvider.tableName);
                        }
                    } catch (SQLiteException ignored) {
                        try {
                            PadDatabaseHelper.createPhonebookTable(dbh.getWritableDatabase());
                        } catch (SQLiteException e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    try {
                        // Without a merge, the tables are created through the readable database,
                        // and any SQLiteException is ignored.
                        PadDatabaseHelper.createTables(dbh.getReadableDatabase());
                    } catch (SQLiteException ignored) {
                    }
                }
            }
            // Observers of the buddy table are told to reload after the switch; this is skipped
            // when the database cannot be opened.
            context.getContentResolver().notifyChange(BuddyPadContract.CONTENT_URI, null);
        } catch (SQLiteCantOpenDatabaseException ignored) {
        }
    }


    @Override
    protected final void attachBaseContext(Context base) {
        // attachBaseContext runs before onCreate, so LanguageHelper receives the base context
        // before any startup code.
        super.attachBaseContext(base);

        LanguageHelper.attach(base);
    }

    @Override
    public final void onCreate() {
        // super.onCreate first runs TrackingInstant's startup: directories, the settings fetch and
        // the keyword load.
        super.onCreate();
        try {
            String id = AccountUtils.getUserId(this);
            if (id != null && id.length() > 0) {
                // With merge true, the shared tables become this user's tables when the user's own
                // do not exist yet.
                initDatabases(this, true, id);
            }
            boolean selected = false;
            for (OptionManager.Option b : OptionManager.Option.values()) {
                if (OptionManager.isSelected(this, b)) {
                    selected = true;
                    break;
                }
            }
            // After this, at least one option is selected unless an exception was thrown above.
            if (!selected) {
                OptionManager.select(this, OptionManager.Option.DEFAULT);
            }
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }
        AccountUtils.loadPreferences(this);
        try {
            AccountUtils.applyTheme(this, AccountUtils.getThemeMode(this));
        } catch (Exception ignored) {
            ignored.printStackTrace();
            // If applying the saved theme fails, the app falls back to the light theme.
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        }

        executor.execute(new LoadTypingPrefsTask(this, 8));

        // Catching Error as well as Exception keeps a failure to load or initialise the TikTok SDK
        // from ending onCreate.
        try {
            executor.execute(new LoadRecentAnimsTask(this, 8));
            final TikTokOpenConfig config = new TikTokOpenConfig("YOUR_TIKTOK_CLIENT_KEY");
            TikTokOpenApiFactory.init(config);
            // The install check is queued only after TikTokOpenApiFactory.init has returned.
            executor.execute(new CheckTikTokInstalledTask(this, 5));
        } catch (Exception ex) {
            ex.printStackTrace();
        } catch (Error er) {
            er.printStackTrace();
        }
    }
}
