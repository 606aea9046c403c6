/*
 * Keeps the client-side state for short video shows and runs their server requests. A singleton
 * instance holds per-user lists and in-flight flags, while static maps keyed by thumbKey or
 * comment id hold shared caches. Public methods answer from cache when they can, then check
 * network and online state, mark the key as in flight and hand the request to AppConfig.executor.
 * Results return through ResultCallback, some on the executor thread and some posted to the UI
 * thread. Keys queued by addFetchThumbKeyToQueue are batched by a handler into one
 * showFetchByIdList call. Static helpers start the show activities and bind push-notification rows
 * into ShowItemHolder views.
 */
package com.velbetro.sayhi.chatroom;

import com.velbetro.sayhi.ServiceStub;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.melrabex.chatroulette.request.ApiRequest;
import com.melrabex.chatroulette.request.JsonRequest;
import com.melrabex.chatroulette.request.chatroom.BoughtListRequest;
import com.melrabex.chatroulette.request.chatroom.CommentByIdRequest;
import com.melrabex.chatroulette.request.chatroom.EditShowRequest;
import com.melrabex.chatroulette.request.chatroom.PostCommentRequest;
import com.melrabex.chatroulette.request.chatroom.ShowGetCrystalReq;
import com.melrabex.chatroulette.request.chatroom.ShowListRequest;
import com.melrabex.chatroulette.request.chatroom.ShowsByIdRequest;
import com.melrabex.chatroulette.request.chatroom.TipListRequest;
import com.melrabex.chatroulette.request.chatroom.TipPointsRequest;
import com.melrabex.chatroulette.request.chatroom.UploadShowRequest;
import com.melrabex.chatroulette.structs.AgeUtils;
import com.melrabex.chatroulette.structs.IftarUtils;
import com.melrabex.chatroulette.structs.MyLocation;
import com.velbetro.sayhi.IMWrap;
import com.velbetro.sayhi.ActivityHelper;
import com.velbetro.sayhi.AppConfig;
import com.velbetro.sayhi.ConnectionState;
import com.velbetro.sayhi.ImageUrls;
import com.velbetro.sayhi.JsonUtils;
import com.velbetro.sayhi.AppPrefs;
import com.velbetro.sayhi.R;
import com.velbetro.sayhi.TrackingInstant;

import callback.ResultCallback;
import common.customview.CustomAlertBuilder;
import model.ShowComment;
import model.ShowItem;
import model.ShowTipEntry;
import ui.CrystalShortageDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Per-instance fields hold list pages and in-flight flags. Static fields hold caches that every
 * instance reads and fills.
 */
public class ShowWrap {

    private static final String TAG = "ShowWrap";

    /**
     * Request codes passed to startActivityForResult; the create and view codes are used by the
     * start methods below.
     */
    public final static int ACTIVITY_SHOW_CREATE = 997;
    public final static int ACTIVITY_SHOW_VIEW = 998;
    public final static int ACTIVITY_TIP_LIST = 999;

    /**
     * Created lazily by getInstance and reset to null by clear.
     */
    public static ShowWrap instance;

    /**
     * Message code for the batching handler; addFetchThumbKeyToQueue removes it and sends it again
     * to restart the 300 ms delay.
     */
    private static final int WHAT_FETCH_SHOW = 1294;

    /**
     * Show items by thumbKey, filled by every fetch path and by uploads; the key lists elsewhere
     * are resolved through this map. Executor threads write it directly in
     * fetchShowsByIdListRequest and uploadShowItem, while other paths write it on the UI thread.
     */
    public static final ConcurrentHashMap<String, ShowItem> SHOW_ITEM_HASH_MAP = new ConcurrentHashMap<String, ShowItem>();

    /**
     * Keys that a by-id fetch asked for but the server did not return. addFetchThumbKeyToQueue
     * skips them, and _saveShowLikeListToFile leaves them out of the file.
     */
    public static final Set<String> FETCHING_SHOW_SET_FAILED = Collections
            .newSetFromMap(new ConcurrentHashMap<String, Boolean>());

    /**
     * Tip entries per thumbKey. handleTipListData appends fetched pages, and
     * handleTipPointsRequest adds or raises the user's own entry and re-sorts so the most points
     * come first.
     */
    public static final HashMap<String, List<ShowTipEntry>> SHOW_TIP_MAP = new HashMap<String, List<ShowTipEntry>>();

    /**
     * Thumb keys with a tip-list request in flight; showRetrieveTipList adds a key and the result
     * handlers remove it.
     */
    static HashSet<String> SHOW_TIP_FETCHING = new HashSet<String>();

    /**
     * Comments by id, written once fetchCommentByIdRequest succeeds and then served synchronously
     * by showGetCommentById.
     */
    public static final HashMap<String, ShowComment> COMMENT_ID_CACHE = new HashMap<String, ShowComment>();

    /**
     * Comment ids in flight, so a second lookup of the same id while one runs returns without
     * starting another request.
     */
    private static final HashSet<String> COMMENT_FETCHING_SET = new HashSet<String>();

    /**
     * Entry identifiers built once by fetchExplorePluginItems; a non-empty list means it is
     * already built.
     */
    public ArrayList<String> mShowMixList = new ArrayList<String>();

    /**
     * Null until the first bought-list page is applied. Later pages are appended, and the list's
     * size is sent as the next request's page value.
     */
    public List<String> mShowBoughtThumbKeyList = null;
    /**
     * Set while a bought-list request runs; cleared on failure or on a non-empty page.
     */
    private boolean mShowBoughtFetching = false;

    /**
     * Liked thumbKeys, newest first; null until loadLikesFromJson fills it from the per-account
     * file.
     */
    public List<String> mShowLikeThumbKeyList = null;
    /**
     * Set when a like change is kept in memory instead of written; _saveShowLikeListToFile then
     * writes even when the list holds more than 99 keys.
     */
    private boolean mShowLikeListChangeUnsave = false;

    // my uploads
    public ArrayList<String> mMyUploadList = null;
    /**
     * Set while the own-uploads request runs; cleared on failure or on a non-empty page.
     */
    private boolean mMyUploadListFetching = false;

    // others uploads
    public HashMap<String, List<String>> mOthersShowList = new HashMap<String, List<String>>();

    /**
     * User ids whose show-list request is in flight; an empty page keeps the id here.
     */
    private final HashSet<String> mOthersShowFetchingSet = new HashSet<String>();

    /**
     * Keys queued by addFetchThumbKeyToQueue and not yet handed on; handleMessage copies and
     * clears it.
     */
    private final Set<String> FETCHING_SHOW_SET = Collections
            .newSetFromMap(new ConcurrentHashMap<String, Boolean>());

    /**
     * Set by setListener. Receives bought-list results and the results of the handler's batched
     * by-id fetches.
     */
    private ResultCallback mListener;
    /**
     * Two values from ShowGetCrystalReq: index 0 comes from "d" and index 1 from "k". Null means
     * not yet fetched, or dropped by refreshCrystals.
     */
    private long[] crystals = null;

    /**
     * Listeners waiting for fetchCrystalsNow; a non-empty list marks a fetch in flight. Access is
     * guarded by the list's own monitor.
     */
    private final ArrayList<ResultCallback> retrieveCrystalsCallbacks = new ArrayList<ResultCallback>();
    private final ShowWrapHandler mHandler;

    /**
     * ShowWrapHandler relies on Handler's no-argument constructor, which binds to the calling
     * thread's Looper. The first getInstance call must therefore come from a thread that has one,
     * such as the main thread.
     */
    private ShowWrap(Context context) {
        mHandler = new ShowWrapHandler(context);
    }

    /**
     * Returns the existing instance. The context is used only when the first instance is built, so
     * later contexts are ignored.
     */
    public static ShowWrap getInstance(Context context) {
        if (instance == null) {
            instance = new ShowWrap(context);
        }
        return instance;
    }

    /**
     * Debounces show fetches: each newly queued key restarts a 300 ms timer, so keys queued close
     * together go out as one batch. For example, key a at 0 ms and key b at 200 ms produce a
     * single fetch of [a, b] near 500 ms. A key already queued makes add return false and leaves
     * the timer alone.
     */
    public void addFetchThumbKeyToQueue(final String thumbKey) {
        if (FETCHING_SHOW_SET_FAILED.contains(thumbKey)) {
            return;
        }
        boolean add = FETCHING_SHOW_SET.add(thumbKey);
        if (add) {
            mHandler.removeMessages(WHAT_FETCH_SHOW);
            mHandler.sendEmptyMessageDelayed(WHAT_FETCH_SHOW, 300L);
        }
    }

    /**
     * Only drops the singleton reference. Static caches such as SHOW_ITEM_HASH_MAP keep their
     * entries, while the next getInstance starts with empty per-instance lists.
     */
    public void clear() {
        instance = null;
    }

    /**
     * Builds the ordered explore entry list. Entries added at index 0 go to the front, so the last
     * one prepended ends up first. When all optional entries apply, the one added under the
     * country and language check leads, followed by the iftar entry, the chat room entry and then
     * the first fixed entry.
     */
    public void fetchExplorePluginItems(Context context) {
        // A non-empty list means it was already built, so the list is built at most once per
        // instance.
        if (mShowMixList.size() > 0)
            return;
        final String language = common.utils.AppUtils.getLocaleLanguage();
        final ArrayList<String> list = new ArrayList<String>(25);
        list.add(0, "live.aha.n");
        // For Japanese, the message board entry sits right after the first entry. Otherwise the
        // contains check below appends it later, so it appears exactly once either way.
        if (language.startsWith("ja")) {
            list.add("com.renlevik.messageboard");
        }
        final Uri defaultUri = common.utils.MediaUtils.defaultUri;
        // the chat room entry is left out for China and India
        boolean skipChatroom;
        // The tracked location's country is checked first; a null location or null code counts as
        // empty. The chat room entry is skipped for code "CN", for "in" in any case, or for a
        // default locale starting "zh_CN". Otherwise it is skipped when the default locale's
        // country is "in" in any case. Any exception also skips it.
        try {
            final MyLocation location = TrackingInstant.location;
            String code;
            if (location == null || (code = location.countryCode) == null) {
                code = "";
            }
            if ((!TextUtils.isEmpty(code)
                    && (code.equals("CN") || TextUtils.equals(code.toLowerCase(Locale.ENGLISH), "in")))
                    || Locale.getDefault().toString().startsWith("zh_CN")) {
                skipChatroom = true;
            } else {
                final String country = Locale.getDefault().getCountry();
                skipChatroom = TextUtils.equals(
                        !TextUtils.isEmpty(country) ? country.toLowerCase(Locale.ENGLISH) : country, "in");
            }
        } catch (final Exception e) {
            skipChatroom = true;
        }
        if (!skipChatroom) {
            list.add(0, "com.renlevik.buildin.chatroom");
        }
        list.add("live.alohanow");
        list.add("com.renlevik.buildin.bottle");
        list.add("com.renlevik.buildin.whocheckmeout");
        list.add("com.renlevik.plugin.shakeshake");
        list.add("com.ralneno.contactsfinder");
        // Adds the message board entry when the Japanese branch above did not.
        if (!list.contains("com.renlevik.messageboard"))
            list.add("com.renlevik.messageboard");
        list.add("com.renlevik.buildin.safetytips");
        list.add("com.renlevik.buildin.antifraud");
        list.add("com.renlevik.buildin.antifraud.rules");
        list.add("com.renlevik.buildin.antifraud.tips");
        list.add("com.renlevik.mbti");
        // Only the exact language codes "en" and "ja" get the horoscope entry.
        if (Arrays.asList("en", "ja").contains(language))
            list.add("com.renlevik.plugin.horoscope");
        // Prepended, so it lands ahead of the chat room entry.
        if (IftarUtils.isIftarActive())
            list.add(0, "com.renlevik.buildin.iftar");
        final IMWrap manager = IMWrap.getInstance();
        // The country code comes from the location when one is known. Otherwise it comes from the
        // age info in ConnectionState, or from the copy saved in preferences. A null code from the
        // location still passes the CN and IN test below.
        final MyLocation location = TrackingInstant.location;
        String cc = "";
        if (location != null) {
            cc = location.countryCode;
        } else {
            AgeUtils ageUtils = ConnectionState.ageInfo;
            if (ageUtils == null) {
                ageUtils = AppPrefs.loadAgeInfo(context);
            }
            cc = ageUtils != null ? ageUtils.countryCode : "";
        }
        // For country codes other than CN and IN, the entry is prepended for Chinese only when the
        // locale tag does not end in "CN", not at all for Hindi, and for every other language.
        if (!TextUtils.equals(cc, "CN") && !TextUtils.equals(cc, "IN")) {
            if (language.equals("zh")) {
                final String currentLang = Locale.getDefault().toLanguageTag();
                if (!currentLang.endsWith("CN")) {
                    list.add(0, "com.renlevik.buildin.voicemate");
                }
            } else if (!language.equals("hi")) {
                list.add(0, "com.renlevik.buildin.voicemate");
            }
        }
        // Pads to an even count. The fixed entries number 12, so with only the chat room entry
        // added the list has 13 and gets the help entry, making 14. With all four optional entries
        // it has 16 and stays as is.
        if ((list.size() % 2) == 1) {
            list.add("com.renlevik.buildin.sayhihelp");
        }
        mShowMixList.addAll(list);
    }

    /**
     * With no location, returns the locale language. With a location whose country is one of the
     * ten listed codes, returns "ar"; otherwise the locale language, turned into "cn" when it is
     * "zh" and the country is CN. For example, EG gives "ar" whatever the locale, and a "zh"
     * locale in CN gives "cn".
     */
    public static String getLanguage() {
        final IMWrap manager = IMWrap.getInstance();
        final MyLocation location = TrackingInstant.location;
        final String lang;
        if (location == null) {
            lang = common.utils.AppUtils.getLocaleLanguage();
        } else {
            final String cc = location.countryCode;
            final String al;
            if (cc == null || cc.length() == 0) {
                al = common.utils.AppUtils.getLocaleLanguage();
            } else {
                if (cc.equals("SA") || cc.equals("OM") || cc.equals("AE") || cc.equals("EG")
                        || cc.equals("KW") || cc.equals("IQ") || cc.equals("QA")
                        || cc.equals("LB") || cc.equals("MA") || cc.equals("BH")) {
                    al = "ar";

                } else {
                    al = common.utils.AppUtils.getLocaleLanguage();
                }
            }
            lang = al.equals("zh") && cc != null && cc.equals("CN") ? "cn" : al;
        }
        return lang;
    }

    /**
     * Plain cache lookup: returns null when the show has not been fetched, and starts no fetch.
     */
    public ShowItem getShowItemByThumbKey(String thumbKey) {
        return SHOW_ITEM_HASH_MAP.get(thumbKey);
    }

    /**
     * Updates the cached pair in place, so the array that retrieveCrystals returned earlier sees
     * the new values. Does nothing until a fetch has filled the cache. A negative argument drops
     * the cache, so the next retrieveCrystals fetches again.
     */
    public void refreshCrystals(long deduct, long crystals) {
        if (this.crystals == null)
            return;
        if (deduct < 0 || crystals < 0) {
            this.crystals = null;
            return;
        }
        this.crystals[0] = deduct;
        this.crystals[1] = crystals;
    }

    /**
     * Returns the cached pair directly when present and calls no listener. Otherwise returns null,
     * and the listener later gets the code and the pair from fetchCrystalsNow on the executor
     * thread. Without network it gets 19235 at once, and 103 when ConnectionState reports offline.
     */
    public long[] retrieveCrystals(Context context, final ResultCallback listener) {
        if (crystals != null)
            return crystals;
        if (!common.utils.AppUtils.isNetworkAvailable(context)) {
            if (listener != null)
                listener.onUpdate(19235, null);
            return null;
        }
        if (!ConnectionState.isOnline()) {
            if (listener != null)
                listener.onUpdate(103, null);
            return null;
        }

        // The first caller starts the fetch and later callers only join the list. A null listener
        // still counts toward the size, and fetchCrystalsNow skips nulls when notifying.
        synchronized (retrieveCrystalsCallbacks) {
            if (retrieveCrystalsCallbacks.size() > 0) {
                // means it is being retrieved. just add the callback
                retrieveCrystalsCallbacks.add(listener);
                return null;
            }
            retrieveCrystalsCallbacks.add(listener);
        }
        AppConfig.executor.execute(() -> fetchCrystalsNow());
        return null;
    }

    /**
     * Runs on the executor. On result 0 the pair is cached and passed to every waiter. On another
     * result the waiters get that code with null data, and on an exception they get -1 with null
     * data.
     */
    private void fetchCrystalsNow() {
        int result = -1;
        long[] fetched = null;
        try {
            final ApiRequest fetchResult = new ShowGetCrystalReq();
            result = fetchResult.getJSONResult();
            if (result == 0) {
                fetched = new long[]{fetchResult.response.getLong("d"),
                                     fetchResult.response.getLong("k")};
                crystals = fetched;
            }
        } catch (final Exception ignore) {
            ignore.printStackTrace();
            result = -1;
        }
        // Clearing after both success and failure lets the next retrieveCrystals start a new
        // fetch instead of joining a finished one. Every waiting callback gets the result.
        final ArrayList<ResultCallback> callbacks;
        synchronized (retrieveCrystalsCallbacks) {
            callbacks = new ArrayList<ResultCallback>(retrieveCrystalsCallbacks);
            retrieveCrystalsCallbacks.clear();
        }
        // Listeners run outside the lock, so a listener that calls retrieveCrystals again finds an
        // empty list and starts a fresh fetch.
        try {
            for (int t = 0; t < callbacks.size(); ++t) {
                if (callbacks.get(t) != null)
                    callbacks.get(t).onUpdate(result, fetched);
            }
        } catch (final Exception ignore) {
            ignore.printStackTrace();
        }
    }

    /**
     * Read each time a bought-list result or batched fetch result arrives, so a replacement takes
     * effect for later results.
     */
    public void setListener(final ResultCallback listener) {
        mListener = listener;
    }

    /**
     * With fetch set and a list already loaded, the callback gets 0 at once. Otherwise a new page
     * is requested unless one is in flight, and that page's result goes to mListener rather than
     * to callback.
     */
    public void showBoughtListRetrieve(final Activity context,
                                       final ResultCallback callback,
                                       final boolean fetch) {
        if (fetch && mShowBoughtThumbKeyList != null) {
            callback.onUpdate(0, null);
            return;
        }
        if (mShowBoughtFetching) {
            return;
        }
        mShowBoughtFetching = true;
        AppConfig.executor.execute(() -> requestBoughtList(context));
    }

    /**
     * Runs on the executor. The page value sent is the number of keys already loaded. A non-zero
     * result reaches mListener on this thread.
     */
    private void requestBoughtList(Activity activity) {
        try {
            int page = 0;
            if (mShowBoughtThumbKeyList != null)
                page = mShowBoughtThumbKeyList.size();
            final BoughtListRequest request = new BoughtListRequest(page);
            final int result = request.getJSONResult();
            if (result == 0) {
                activity.runOnUiThread(() -> handleBoughtListItems(request));
            } else {
                mListener.onUpdate(result, null);
                mShowBoughtFetching = false;
            }
        } catch (final Exception e) {
            e.printStackTrace();
            mShowBoughtFetching = false;
        }
    }

    /**
     * Runs on the UI thread: caches each item, appends its key, then reports 0 to mListener. An
     * empty page leaves mShowBoughtFetching set, so later calls return at the in-flight check.
     */
    private void handleBoughtListItems(BoughtListRequest request) {
        try {
            final ArrayList<ShowItem> lists = request.getList();
            if (mShowBoughtThumbKeyList == null) {
                mShowBoughtThumbKeyList = new ArrayList<String>();
            }
            int si = lists.size();
            for (int i = 0; i < si; ++i) {
                ShowItem item = lists.get(i);
                SHOW_ITEM_HASH_MAP.put(item.thumbKey, item);
                mShowBoughtThumbKeyList.add(item.thumbKey);
            }
            mListener.onUpdate(0, null);
            if (si > 0) {
                mShowBoughtFetching = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * A null userId means the user's own uploads; any other value means that user's shows. A list
     * counts as loaded when it holds more than askingCount keys, so 20 cached keys with
     * askingCount 20 still start a fetch. A fetch starts only when none is in flight for that list
     * and the network and online checks pass; codes 19235 and 103 report those failures.
     */
    public void showListRetrieve(final Activity context, String userId,
                                 final int askingCount, final ResultCallback callback) {
        final String thumb = userId;
        if (thumb == null) {
            // my uploads
            if (mMyUploadList != null && mMyUploadList.size() > askingCount) {
                callback.onUpdate(0, null);
                return;
            }
            if (mMyUploadListFetching) {
                return;
            }
            if (!common.utils.AppUtils.isNetworkAvailable(context)) {
                if (callback != null)
                    callback.onUpdate(19235, null);
                return;
            }
            if (!ConnectionState.isOnline()) {
                if (callback != null)
                    callback.onUpdate(103, null);
                return;
            }
            mMyUploadListFetching = true;
            AppConfig.executor.execute(() -> fetchShowListRequest(thumb, askingCount, context, callback));
            return;
        }
        if (mOthersShowList.containsKey(thumb) && askingCount < mOthersShowList.get(thumb).size()) {
            // enough shows of this user are already cached
            callback.onUpdate(0, null);
            return;
        }
        if (mOthersShowFetchingSet.contains(thumb)) {
            return;
        }
        if (!common.utils.AppUtils.isNetworkAvailable(context)) {
            if (callback != null) {
                callback.onUpdate(19235, null);
            }
            return;
        }
        if (!ConnectionState.isOnline()) {
            if (callback != null) {
                callback.onUpdate(103, null);
            }
            return;
        }

        mOthersShowFetchingSet.add(thumb);
        AppConfig.executor.execute(() -> fetchOthersShowListRequest(thumb, askingCount, callback));
    }

    /**
     * Runs on the executor for the user's own uploads. A successful page is applied by
     * onMyShowsRetrieved on the UI thread, while any other code reaches the callback on this
     * thread.
     */
    private void fetchShowListRequest(String userId, int c, Activity activity,
                                      final ResultCallback callback) {
        try {
            final ShowListRequest req = new ShowListRequest(userId, c);
            final int result = req.getJSONResult();
            if (result == 0) {
                activity.runOnUiThread(() -> onMyShowsRetrieved(req, callback, result));
            } else {
                callback.onUpdate(result, null);
                mMyUploadListFetching = false;
            }
        } catch (final Exception e) {
            e.printStackTrace();
            mMyUploadListFetching = false;
        }
    }

    /**
     * The request runs on the executor. A successful page is applied, and the callback called, on
     * the UI thread.
     */
    private void fetchOthersShowListRequest(String userId, int c, final ResultCallback callback) {
        int result = -1;
        ApiRequest req = null;
        try {
            req = new ShowListRequest(userId, c);
            result = req.getJSONResult();
            if (result == 0) {
                final ArrayList<ShowItem> list = ((JsonRequest<ShowItem>) req).getList();
                final int si = list.size();
                // The page is merged on the main thread. Keys not yet in the user's list are
                // appended in server order, and every item, duplicate or not, replaces its cache
                // entry.
                new Handler(Looper.getMainLooper()).post(() -> {
                    try {
                        ShowItem v = null;
                        final List<String> list1;
                        if (!mOthersShowList.containsKey(userId)) {
                            list1 = new ArrayList<String>();
                            mOthersShowList.put(userId, list1);

                        } else {
                            list1 = mOthersShowList.get(userId);
                        }
                        int idx = -1;
                        for (int i = 0; i < si; ++i) {
                            v = list.get(i);
                            idx = list1.indexOf(v.thumbKey);
                            if (idx == -1) {
                                list1.add(v.thumbKey);
                            }
                            SHOW_ITEM_HASH_MAP.put(v.thumbKey, v);

                        }
                        callback.onUpdate(0, null);
                        // An empty page keeps the user id in mOthersShowFetchingSet, so later
                        // calls for that user return at the in-flight check.
                        if(si > 0){
                            mOthersShowFetchingSet.remove(userId);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                });
            } else {
                callback.onUpdate(result, null);
                mOthersShowFetchingSet.remove(userId);
            }
        } catch (Exception e) {
            e.printStackTrace();
            mOthersShowFetchingSet.remove(userId);
            callback.onUpdate(-1, null);
        }
    }

    /**
     * Chooses between two EditShowRequest constructors by argument order: with like set, thumbKey
     * comes first, otherwise tipPoints comes first. The callback gets the result code on the
     * executor thread; an exception is only printed.
     */
    public void showEdit(final Context context, final String thumbKey,
                         final int tipPoints,
                         final boolean like,
                         final ResultCallback callback) {
        if (!common.utils.AppUtils.isNetworkAvailable(context)) {
            if (callback != null)
                callback.onUpdate(19235, null);
            return;
        }
        if (!ConnectionState.isOnline()) {
            if (callback != null)
                callback.onUpdate(103, null);
            return;
        }
        AppConfig.executor.execute(() -> {
            try {
                final ApiRequest req;
                if (like)
                    req = new EditShowRequest(thumbKey, tipPoints);
                else
                    req = new EditShowRequest(tipPoints, thumbKey);
                callback.onUpdate(req.getJSONResult(), null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        });

    }

    /**
     * Runs on the UI thread. tips is the list that was in SHOW_TIP_MAP when the fetch began; when
     * it was null, a copy of the page is stored as the new list. Only a non-empty page notifies
     * the listener and releases the key. An empty page does neither, so the key stays marked as
     * fetching.
     */
    private static void handleTipListData(TipListRequest request,
                                          List<ShowTipEntry> tips, String thumbKey,
                                          final ResultCallback listener) {
        try {
            final ArrayList<ShowTipEntry> list = request.getList();
            if (list != null && list.size() > 0) {
                if (tips == null) {
                    tips = new ArrayList<ShowTipEntry>(list);
                    SHOW_TIP_MAP.put(thumbKey, tips);
                } else
                    tips.addAll(list);
                listener.onUpdate(0, null);
                SHOW_TIP_FETCHING.remove(thumbKey);
            }
        } catch (final Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Answers from cache when more than fromIndex entries are held, for example 10 cached entries
     * with fromIndex 9. Otherwise, after the network and online checks, a request with fromIndex
     * starts unless one for this key is already in flight. That in-flight return calls no
     * listener.
     */
    public void showRetrieveTipList(final Activity context, final String thumbKey,
                                    final int fromIndex,
                                    final ResultCallback listener) {

        final List<ShowTipEntry> tips = SHOW_TIP_MAP.get(thumbKey);
        if (tips != null && tips.size() > fromIndex) {
            listener.onUpdate(0, null);
            return;
        }

        if (!common.utils.AppUtils.isNetworkAvailable(context)) {
            if (listener != null)
                listener.onUpdate(19235, null);
            return;
        }
        if (!ConnectionState.isOnline()) {
            if (listener != null)
                listener.onUpdate(103, null);
            return;
        }
        if (!SHOW_TIP_FETCHING.add(thumbKey)) {
            return;
        }

        AppConfig.executor.execute(() -> retrieveTipListRequest(thumbKey, fromIndex, context, tips, listener));

    }

    /**
     * A non-zero result or a failed request releases the key in SHOW_TIP_FETCHING and passes the
     * code to the listener on the UI thread.
     */
    private static void retrieveTipListRequest(String thumbKey, int c, Activity activity,
                                               List<ShowTipEntry> tips, ResultCallback listener) {
        int result = -1;
        try {
            final TipListRequest req = new TipListRequest(thumbKey, c);
            result = req.getJSONResult();
            if (result == 0) {
                activity.runOnUiThread(() -> handleTipListData(req, tips, thumbKey, listener));
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
            result = -1;
        }
        final int code = result;
        activity.runOnUiThread(() -> {
            try {
                SHOW_TIP_FETCHING.remove(thumbKey);
                listener.onUpdate(code, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * Lists AppConfig.tipOptions as labels with a "P" suffix, so 50 shows as "50P". A picked
     * amount is refused with a toast when offline, and with CrystalShortageDialog when
     * ServiceStub.points is below it. Amounts above 20 need a second confirmation; 20 or less is
     * sent at once.
     */
    public void showTipDialog(final Activity context,
                              final String thumbKey,
                              final ResultCallback listener) {

        CharSequence[] options = new CharSequence[AppConfig.tipOptions.length];
        for (int i = 0; i < AppConfig.tipOptions.length; ++i) {
            options[i] = AppConfig.tipOptions[i] + "P";
        }
        new CustomAlertBuilder(1, context, true)
                .setTitle(R.string.show_tip_title)
                .setItems(options, (dialog, which) -> {
                    final int points = AppConfig.tipOptions[which];
                    if (!ConnectionState.isOnline() ||
                            !common.utils.AppUtils.isNetworkAvailable(context)) {
                        common.utils.AppUtils.showToast(R.string.error_not_connected, context);
                        return;
                    }
                    final IMWrap manager = IMWrap.getInstance();
                    if (ServiceStub.points < points) {
                        CrystalShortageDialog.show(context);
                        return;
                    }
                    if (points > 20) {
                        new CustomAlertBuilder(1, context, false)
                                .setTitle(R.string.show_tip_title)
                                .setMessage(context.getString(R.string.show_tip_title)
                                        + ":"
                                        + points
                                        + "P")
                                .setPositiveButton(R.string.ok, (confirmDialog, confirmWhich) -> requestTipPoints(
                                        context, points, thumbKey, listener, confirmDialog, confirmWhich))
                                .setNegativeButton(R.string.cancel, (cancelDialog, cancelWhich) -> {
                                })
                                .show();
                    } else {
                        _tipPoints(context, points, thumbKey, listener);
                    }
                }).show();
    }

    /**
     * Positive-button handler of the confirmation dialog; it forwards only the amount, key and
     * listener to _tipPoints.
     */
    private void requestTipPoints(Activity activity, int points, String thumbKey,
                                  final ResultCallback listener, DialogInterface dialog, int which) {

        _tipPoints(activity, points, thumbKey, listener);
    }

    /**
     * Shows a progress dialog that handleTipPointsRequest dismisses once the request ends.
     */
    private void _tipPoints(final Activity context, int points, final String thumbKey,
                            final ResultCallback callback) {
        ActivityHelper.showProgress(context, R.string.please_wait, dialog -> {
        });
        AppConfig.executor.execute(() -> handleTipPointsRequest(context, thumbKey, points, callback));
    }

    /**
     * Orders entries by points, highest first: 30 against 10 gives -1, so the 30 entry sorts
     * ahead.
     */
    private static int compareTipPoints(ShowTipEntry first, ShowTipEntry second) {
        final int firstPoints = first.points;
        final int secondPoints = second.points;
        if (firstPoints > secondPoints) {
            return -1;
        }
        if (firstPoints == secondPoints) {
            return 0;
        }
        return 1;
    }

    /**
     * Runs on the executor. Result 206 carries the server's point balance in "d". That balance is
     * stored in ServiceStub.points and the tip is sent once more, so a second 206 falls to the
     * generic error branch.
     */
    private void handleTipPointsRequest(Activity context,
                                        String thumbKey, int points,
                                        ResultCallback callback) {
        try {
            ApiRequest req = new TipPointsRequest(context, points, thumbKey, 4);
            int result = req.getJSONResult();
            // oldPoints is the balance before the request, or the server's balance after a 206,
            // and decides whether "pts" is applied below.
            int oldPoints = ServiceStub.points;
            if (result == 206) {
                // take the points reported by the server and try again
                ServiceStub.points = oldPoints = req.response.getInt("d");
                req = new TipPointsRequest(context, points, thumbKey, 4);
                result = req.getJSONResult();
            }

            if (result == 0) {
                // The server's "pts" is applied only if nothing else changed
                // ServiceStub.points while the request ran.
                if (oldPoints == ServiceStub.points) {
                    ServiceStub.points = req.response.getInt("pts");
                }

                // record the tip locally
                context.runOnUiThread(() -> {
                    try {
                        // With a cached list, indexOf finds the user's entry through
                        // ShowTipEntry.equals, and its points are raised; otherwise a new entry is
                        // added. The list is then re-sorted by compareTipPoints so the highest
                        // tipper stays first.
                        if (SHOW_TIP_MAP.containsKey(thumbKey)) {
                            List<ShowTipEntry> tips = SHOW_TIP_MAP.get(thumbKey);
                            ShowTipEntry newEntry = new ShowTipEntry(IMWrap.getUserId(), points,
                                    IMWrap.getNickname(context));

                            int idx = tips.indexOf(newEntry);
                            if (idx == -1) {
                                tips.add(newEntry);
                            } else {
                                final ShowTipEntry entry = tips.get(idx);
                                entry.points += points;
                            }

                            final ShowItem item = getShowItemByThumbKey(thumbKey);
                            if (item != null)
                                item.updateTips();
                            Collections.sort(tips, (first, second) -> compareTipPoints(first, second));
                        } else {
                            // Without a cached list, a new list holding only this tip is stored.
                            // The show item's tips are updated only when its state is 0.
                            final ShowItem item = getShowItemByThumbKey(thumbKey);
                            if (item != null && item.getState() == 0) {
                                item.updateTips();
                            }
                            List<ShowTipEntry> tips = new ArrayList<ShowTipEntry>();
                            tips.add(new ShowTipEntry(IMWrap.getUserId(),
                                    points,
                                    IMWrap.getNickname(context)));

                            SHOW_TIP_MAP.put(thumbKey, tips);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                });

            } else if (result == 232) {
                context.runOnUiThread(() -> {
                    try {
                        ActivityHelper.dismissProgress(context);
                        common.utils.AppUtils.showToast(R.string.show_deleted, context);
                    } catch (Exception ignore) {
                    }
                });
            } else {
                final int code = result;
                context.runOnUiThread(() -> {
                    try {
                        ActivityHelper.dismissProgress(context);
                        callback.onUpdate(code, null);
                    } catch (Exception ignore) {
                    }
                });
            }
            // Posted after the local-record runnable, so on the UI thread the tip list is already
            // updated when the callback gets 0.
            if (result == 0) {
                context.runOnUiThread(() -> {
                    try {
                        ActivityHelper.dismissProgress(context);
                        callback.onUpdate(0, null);
                    } catch (Exception ignore) {
                    }
                });
            }
        } catch (final Exception e) {
            e.printStackTrace();
            // Any exception, including a missing response field, dismisses the progress and
            // reports -1.
            context.runOnUiThread(() -> {
                try {
                    ActivityHelper.dismissProgress(context);
                    callback.onUpdate(-1, null);
                } catch (Exception ignore) {
                }
            });
        }

    }

    /**
     * Sends a like or unlike edit for thumbkey after the network and online checks. The result
     * code reaches the callback on the executor thread.
     */
    public void showEdit(final Context context, final String thumbkey,
                         final boolean like,
                         final ResultCallback callback) {
        if (!common.utils.AppUtils.isNetworkAvailable(context)) {
            if (callback != null)
                callback.onUpdate(19235, null);
            return;
        }
        if (!ConnectionState.isOnline()) {
            if (callback != null)
                callback.onUpdate(103, null);
            return;
        }
        AppConfig.executor.execute(() -> editShowRequest(context, thumbkey, like, callback));
    }

    /**
     * Posts without the network and online checks the other senders make.
     */
    public void showComment(Activity context, String thumbnailId, String commentStr,
                            String relevantUserId,
                            ResultCallback listener) {

        AppConfig.executor
                .execute(() -> postCommentRequest(commentStr, relevantUserId, thumbnailId, listener, context));
    }

    /**
     * Runs on the executor. The listener is called only on result 0, with the request itself as
     * data. Other results and exceptions call no listener.
     */
    private static void postCommentRequest(String pComment, String pUserId, String pThumbnailId,
                                           ResultCallback listener, Activity context) {
        try {
            final ApiRequest req = new PostCommentRequest(pComment, pUserId, pThumbnailId);
            final int result = req.getJSONResult();
            if (result == 0) {
                listener.onUpdate(0, req);
            }
        } catch (final Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A loaded list answers at once with null data. Otherwise the file is read on the executor,
     * and the listener later gets 0 with the list.
     */
    public void showLikesListRetrieve(final Activity context,
                                      final ResultCallback listener) {
        if (mShowLikeThumbKeyList != null) {
            listener.onUpdate(0, null);
            return;
        }
        AppConfig.executor
                .execute(() -> readLikesFile(context, listener));

    }

    private void readLikesFile(Activity activity, final ResultCallback listener) {
        try {
            // The file is per account, named from AppPrefs.getHiNo plus "_shows";
            // _saveShowLikeListToFile writes the same path.
            final File likesFile = new File(AppConfig.cacheDir, AppPrefs.getHiNo(activity) + "_shows");
            // A missing file leaves an empty list. The listener is then called on the UI thread
            // with that list.
            if (!likesFile.exists()) {
                activity.runOnUiThread(() -> loadLikesFromJson(new JSONArray(), listener));
            } else {
                String conent = common.utils.MediaUtils.readFileText(likesFile);
                JSONArray likesArray = new JSONArray(conent);
                activity.runOnUiThread(() -> loadLikesFromJson(likesArray, listener));
            }
        } catch (final Exception e) {
            e.printStackTrace();
            // An unreadable file (e.g. one a failed write cut short) counts as empty, so the likes
            // still load and the next change writes the file anew.
            activity.runOnUiThread(() -> loadLikesFromJson(new JSONArray(), listener));
        }
    }

    private void loadLikesFromJson(JSONArray array, ResultCallback listener) {
        try {
            // A load that finishes after another one keeps the list already in use.
            if (mShowLikeThumbKeyList == null) {
                // Keeps the file's order, which is newest first because updateLikesResult inserts
                // at the front.
                final List<String> likes = new LinkedList<String>();
                int size = array.length();
                for (int i = 0; i < size; ++i) {
                    likes.add(array.getString(i));
                }
                mShowLikeThumbKeyList = likes;
            }
            listener.onUpdate(0, mShowLikeThumbKeyList);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs on the executor. The first comment in the response is cached and passed to the listener
     * on this thread. A non-zero result passes null; an exception only releases the id and calls
     * no listener.
     */
    private static void fetchCommentByIdRequest(String string, ResultCallback listener) {
        try {
            final JsonRequest<ShowComment> req = new CommentByIdRequest(string);
            final int result = req.getJSONResult();
            if (result == 0) {
                final ShowComment item = req.getList().get(0);
                COMMENT_ID_CACHE.put(string, item);
                listener.onUpdate(result, item);
                COMMENT_FETCHING_SET.remove(string);
            } else {
                COMMENT_FETCHING_SET.remove(string);
                listener.onUpdate(result, null);
            }
        } catch (final Exception e) {
            e.printStackTrace();
            COMMENT_FETCHING_SET.remove(string);
        }
    }

    /**
     * When the comment is cached, returns it and also passes it to the listener. Otherwise returns
     * null, and codes 19235 and 103 go to the listener for the network and online checks. A lookup
     * while the same id is in flight calls no listener, so only the first caller's listener hears
     * the result.
     */
    public ShowComment showGetCommentById(final Context context,
                                          final String commentId,
                                          final ResultCallback listener) {
        if (COMMENT_ID_CACHE.containsKey(commentId)) {
            listener.onUpdate(0, COMMENT_ID_CACHE.get(commentId));
            return COMMENT_ID_CACHE.get(commentId);
        }
        if (!common.utils.AppUtils.isNetworkAvailable(context)) {
            listener.onUpdate(19235,
                    null);
            return null;
        }
        if (!ConnectionState.isOnline()) {
            listener.onUpdate(103,
                    null);
            return null;
        }

        if (!COMMENT_FETCHING_SET.add(commentId)) {
            return null;
        }
        AppConfig.executor.execute(() -> fetchCommentByIdRequest(commentId, listener));
        return null;
    }

    /**
     * Runs on the executor and consumes list: each returned key is removed after its item is
     * cached, so only keys the server did not return remain. For example, asking for [a, b, c] and
     * getting a and c back leaves [b]. That key is marked failed and passed to the listener with
     * code 0. A non-zero result calls no listener.
     */
    private static void fetchShowsByIdListRequest(boolean single, ArrayList<String> list, ResultCallback listener) {
        try {
            final ShowsByIdRequest req;
            // With single set and one key, the key is sent alone; several keys are sent together.
            if (single && list.size() == 1) {
                req = new ShowsByIdRequest(list.get(0));
            } else {
                req = new ShowsByIdRequest(list);
            }
            int result = req.getJSONResult();
            if (result == 0) {
                ShowItem item = null;
                ArrayList<ShowItem> allItems = req.getList();
                for (int i = 0; i < allItems.size(); ++i) {
                    item = allItems.get(i);
                    SHOW_ITEM_HASH_MAP.put(item.thumbKey, item);
                    list.remove(item.thumbKey);
                }
                if (list.size() > 0) {

                    FETCHING_SHOW_SET_FAILED.addAll(list);
                    if (listener != null)
                        listener.onUpdate(result, list);

                } else {
                    if (listener != null)
                        listener.onUpdate(result, null);
                }

            }
        } catch (final Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only keys missing from SHOW_ITEM_HASH_MAP are requested; when none are missing, the listener
     * gets 0 at once. Without network the listener gets 19235.
     */
    public void showFetchByIdList(final Context context,
                                  final List<String> tempList,
                                  final boolean retry,
                                  final ResultCallback listener) {
        final ArrayList<String> list = new ArrayList<String>();
        final int si = tempList.size();
        String key = null;
        for (int i = 0; i < si; ++i) {
            key = tempList.get(i);
            if (!SHOW_ITEM_HASH_MAP.containsKey(key)) {
                list.add(key);
            }
        }
        if (list.size() == 0) {
            listener.onUpdate(0, null);
            return;
        }
        if (!common.utils.AppUtils.isNetworkAvailable(context)) {
            if (listener != null)
                listener.onUpdate(19235, null);
            return;
        }
        final boolean preferOffline;
        // Offline without a saved password, retry defers one more attempt until online, with retry
        // cleared so that attempt reports 103 if still offline. With a saved password the request
        // goes ahead, and preferOffline is passed as the single flag of fetchShowsByIdListRequest.
        if (!ConnectionState.isOnline()) {
            if (!AppPrefs.hasSavedPassword(context)) {
                if (retry) {
                    ConnectionState.runWhenOnline(() -> showFetchByIdList(context, tempList, false, listener));
                } else {
                    if (listener != null)
                        listener.onUpdate(103, null);
                }
                return;
            }
            preferOffline = true;
        } else {
            preferOffline = false;
        }
        AppConfig.executor.execute(() -> fetchShowsByIdListRequest(preferOffline, list, listener));
    }

    /**
     * Uploads a recorded video from AppConfig.cacheDir together with a JPEG thumbnail. Network and
     * online failures report 19235 and 103 at once. The rest runs on the executor: the listener
     * gets -1 when no thumbnail can be made, the request's code on failure, or 0 with the response
     * on success. Exceptions are only printed.
     */
    public void uploadShowItem(final Activity context, final String fileName, final int like,
                               final int duration, final boolean openshow,
                               final String filter, final boolean imageFilter,
                               final boolean imageMosaic,
                               final ResultCallback listener) {

        if (!common.utils.AppUtils.isNetworkAvailable(context)) {
            if (listener != null)
                listener.onUpdate(19235, null);
            return;
        }
        if (!ConnectionState.isOnline()) {
            if (listener != null)
                listener.onUpdate(103, null);
            return;
        }

        AppConfig.executor.execute(() -> {
            try {
                final File videoFile = new File(AppConfig.cacheDir, fileName);
                final ExecutorService executor = ServiceStub.executor;
                // A bitmap cached under "cK_v" is used first. A missing or recycled one is
                // replaced by a MINI_KIND thumbnail made from the video file.
                Bitmap videoThumbnail = TrackingInstant.getCachedBitmap("cK_v");
                if (videoThumbnail == null || videoThumbnail.isRecycled()) {
                    videoThumbnail = ThumbnailUtils.createVideoThumbnail(videoFile.getAbsolutePath(),
                            MediaStore.Video.Thumbnails.MINI_KIND);
                }
                if (videoThumbnail == null) {
                    listener.onUpdate(-1, null);
                    return;
                }
                // The thumbnail is written as JPEG at quality 85 under a fixed name, and the
                // cached bitmap is evicted once written.
                final File thumbFile = new File(AppConfig.cacheDir, "capture_img");
                final FileOutputStream out = new FileOutputStream(thumbFile);
                videoThumbnail.compress(Bitmap.CompressFormat.JPEG, 85, out);
                out.flush();
                out.close();
                TrackingInstant.evictBitmap("cK_v");

                // The request receives both files and the thumbnail's width and height.
                final UploadShowRequest req = new UploadShowRequest(context, like, videoFile,
                        thumbFile, videoThumbnail.getWidth(),
                        videoThumbnail.getHeight(), duration, openshow, filter, imageFilter,
                        imageMosaic, listener);
                final int result = req.getJSONResult();
                if (result != 0) {
                    listener.onUpdate(result, null);
                    return;
                }
                // The new item is cached and put at the front of the own-uploads list, but only
                // when that list has already been loaded.
                final ShowItem newItem = ShowItem.fromJson(req.response);
                SHOW_ITEM_HASH_MAP.put(newItem.thumbKey, newItem);

                if (mMyUploadList != null)
                    mMyUploadList.add(0, newItem.thumbKey);

                // Both files are renamed in cacheDir to hashes of a prefix plus the new thumbKey;
                // the hashed video name includes ".mp4".
                final String tempName = common.utils.DensityUtils.hashString(AppConfig.thumbPrefix + newItem.thumbKey);
                thumbFile.renameTo(new File(AppConfig.cacheDir, tempName));

                final String hs = common.utils.DensityUtils.hashString(AppConfig.videoPrefix + newItem.thumbKey + ".mp4");
                videoFile.renameTo(new File(AppConfig.cacheDir, hs));
                listener.onUpdate(0, req.response);
            } catch (final Exception e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * Opens the viewer with the thumbKey under the extra "chrl.dt" and request code
     * ACTIVITY_SHOW_VIEW, then applies the open transition.
     */
    public static void startShowVideoActivity(Activity activity, View v, ShowItem item) {
        Intent intent = new Intent(activity, ShowViewActivity.class);
        intent.putExtra("chrl.dt", item.thumbKey);
        activity.startActivityForResult(intent, ACTIVITY_SHOW_VIEW);
        common.utils.AppUtils.applyOpenTransition(activity);
    }

    /**
     * Opens the create screen for a result under ACTIVITY_SHOW_CREATE and applies the open
     * transition.
     */
    public static void startShowCreateActivity(Activity activity) {
        activity.startActivityForResult(new Intent(activity, ShowCreateActivityCompat.class), ACTIVITY_SHOW_CREATE);
        common.utils.AppUtils.applyOpenTransition(activity);
    }

    /**
     * Opens now when online, or when offline but a password is saved. Otherwise it waits for
     * ConnectionState.runWhenOnline and then opens on the UI thread, where startShowVideoGuarded
     * prints any exception.
     */
    public static void startShowVideoActivity(Activity activity, String thumbKey) {
        if (!ConnectionState.isOnline()) {
            if (AppPrefs.hasSavedPassword(activity)) {
                _startShowVideoActivity(activity, thumbKey);
                return;
            }
        } else {
            _startShowVideoActivity(activity, thumbKey);
            return;
        }

        ConnectionState.runWhenOnline(new Runnable() {
            @Override
            public void run() {
                activity.runOnUiThread(() -> startShowVideoGuarded(activity, thumbKey));
            }
        });

    }

    /**
     * Runs on the UI thread. Creates mMyUploadList on the first page, appends each key and caches
     * each item before reporting the code. An empty page leaves mMyUploadListFetching set, so
     * later calls return at the in-flight check.
     */
    private void onMyShowsRetrieved(ShowListRequest request, ResultCallback callback, int code) {
        try {
            final ArrayList<ShowItem> list = request.getList();
            final int si = list.size();
            if (mMyUploadList == null) {
                mMyUploadList = new ArrayList<String>();
            }
            ShowItem item = null;
            for (int i = 0; i < si; ++i) {
                item = list.get(i);
                mMyUploadList.add(item.thumbKey);
                SHOW_ITEM_HASH_MAP.put(item.thumbKey, item);
            }

            callback.onUpdate(code, null);
            if (si > 0) {
                mMyUploadListFetching = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void startShowVideoGuarded(Activity activity, String thumbKey) {
        try {
            _startShowVideoActivity(activity, thumbKey);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Opens from cache when the item is held. Otherwise it fetches the single key with retry
     * allowed, and opens only if the fetch returns 0 and the item is then cached. A key the server
     * does not return leaves nothing cached, so nothing opens.
     */
    private static void _startShowVideoActivity(Activity activity, String thumbKey) {
        ShowItem item = getInstance(activity).getShowItemByThumbKey(thumbKey);
        if (item == null) {
            final ArrayList<String> list = new ArrayList<String>();
            list.add(thumbKey);
            getInstance(activity).showFetchByIdList(activity, list, true, (code, data) -> {
                if (code == 0) {
                    final ShowItem fetched = getInstance(activity).getShowItemByThumbKey(thumbKey);
                    if (fetched != null) {
                        startShowVideoActivity(activity, null, fetched);
                    }
                }
            });
        } else {
            startShowVideoActivity(activity, null, item);
        }
    }

    /**
     * Applies a like change once the list is loaded: a like inserts the key at the front if
     * absent, and an unlike removes it if present. With tolimit set and fewer than 100 keys, the
     * file is written now. Otherwise the change is only flagged unsaved: 50 keys with tolimit set
     * write at once, while 100 keys or tolimit cleared set mShowLikeListChangeUnsave.
     */
    private void updateLikesResult(String thumbId, boolean like, boolean tolimit, Activity activity, int code, Object data) {
        if (code == 0) {
            int index = mShowLikeThumbKeyList.indexOf(thumbId);
            if (!like) {
                if (index > -1) {
                    mShowLikeThumbKeyList.remove(index);
                }
            } else {
                if (index == -1) {
                    mShowLikeThumbKeyList.add(0, thumbId);
                }
            }
            if (!tolimit || mShowLikeThumbKeyList.size() >= 100) {
                mShowLikeListChangeUnsave = true;
            } else {
                _saveShowLikeListToFile(activity);
            }
        }
    }

    /**
     * Loads the like list first if needed, then applies the change in the load callback, so the
     * change runs only once the list exists.
     */
    public void updateLikes(final Activity context, final String thumbId,
                            final boolean like, final boolean tolimit) {
        showLikesListRetrieve(context, (code, data) -> updateLikesResult(thumbId, like, tolimit, context, code, data));
    }

    /**
     * Writes the like list as a JSON array over the per-account file. Nothing is written while the
     * list is unloaded, or when it holds more than 99 keys and no change is flagged unsaved. Keys
     * in FETCHING_SHOW_SET_FAILED are left out.
     */
    public void _saveShowLikeListToFile(Context context) {

        try {
            if (mShowLikeThumbKeyList == null)
                return;
            if (mShowLikeThumbKeyList.size() > 99 && !mShowLikeListChangeUnsave)
                return;
            String key;
            final int si = mShowLikeThumbKeyList.size();

            final File likesFile = new File(AppConfig.cacheDir, AppPrefs.getHiNo(context) + "_shows");
            OutputStreamWriter osw;

            FileOutputStream js = null;
            final JSONArray array = new JSONArray();
            for (int i = 0; i < si; ++i) {
                key = mShowLikeThumbKeyList.get(i);
                if (!FETCHING_SHOW_SET_FAILED.contains(key))
                    array.put(key);
            }
            final String jsarray = array.toString();
            final Uri defaultUri = common.utils.MediaUtils.defaultUri;
            // The writer is closed before the stream, and its close errors are only printed, so
            // the stream close still runs. The writer uses the platform default charset.
            js = new FileOutputStream(likesFile);
            osw = new OutputStreamWriter(js);
            try {
                osw.write(jsarray);
            } finally {
                try {
                    osw.close();
                } catch (Exception ignore) {
                    ignore.printStackTrace();
                }
                js.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets the first line of a recent-push row from the unpacked JSON's "gt" code. Codes 21 to 27
     * each pick a string, with 24 and 25 sharing one. Other codes leave the text unchanged, and
     * parse errors are only printed.
     */
    public static void bindPushItemRecent(TextView textLine1, String json) {
        try {
            final JSONObject jsonObject = new JSONObject(JsonUtils.unpack(json));
            int value = -1;
            switch (jsonObject.getInt("gt")) {
                case 21: {
                    value = R.string.show_push_get_likes;
                }
                break;
                case 22: {
                    value = R.string.show_push_buy;
                }
                break;
                case 23: {
                    value = R.string.show_push_get_tips;
                }
                break;
                case 24:
                case 25: {
                    value = R.string.show_push_reply;
                }
                break;
                case 26: {
                    value = R.string.show_earn_by_share_type_unlock;
                }
                break;
                case 27: {
                    value = R.string.show_earn_by_share_type_tip;
                }
                break;
            }
            if (value != -1) {
                textLine1.setText(value);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Finds the row's views and gives both buttons and the icon the same click listener;
     * bindPushItem later tags each of them with the row position.
     */
    public static ShowItemHolder initPushItem(View v, View.OnClickListener clickListener) {
        final ShowItemHolder holder = new ShowItemHolder(v);
        final ShowItemHolder h = holder;
        h.icon = v.findViewById(R.id.iv_show_icon);
        h.timelineText = v.findViewById(R.id.tv_show_timeline);
        h.textLine1 = v.findViewById(R.id.tv_show_text_line1);
        h.textLine2 = v.findViewById(R.id.tv_show_text_line2);
        h.action1Button = v.findViewById(R.id.bt_show_action1);
        h.action2Button = v.findViewById(R.id.bt_show_action2);
        h.action1Button.setOnClickListener(clickListener);
        h.action2Button.setOnClickListener(clickListener);
        h.icon.setOnClickListener(clickListener);
        return holder;
    }

    /**
     * "gt" picks the layout and "d" holds its details. Each branch loads the thumbnail from "k",
     * except a reply with a non-empty "f", which loads "img" instead. A missing key throws to the
     * caller, and codes outside 21 to 27 set only the position tags, leaving the views as last
     * bound.
     */
    public static void bindPushItem(Activity context,
                                    final JSONObject json,
                                    final ShowItemHolder holder,
                                    final int position,
                                    final ResultCallback listener) throws Exception {

        final JSONObject detailData = json.getJSONObject("d");
        holder.action1Button.setTag(position);
        holder.action2Button.setTag(position);
        holder.icon.setTag(position);
        switch (json.getInt("gt")) {
            // Codes 21, 22 and 23 share one layout. Count "c" goes on the first button with a
            // like, unlock or tip icon, reward "rw" goes on the second with the crystal icon, and
            // the second text line is hidden.
            case 21: {
                final int val = detailData.getInt("c");
                final int rval = detailData.getInt("rw");
                holder.action1Button.setText(String.valueOf(val));
                holder.action1Button.setVisibility(View.VISIBLE);
                holder.action1Button.setCompoundDrawablesWithIntrinsicBounds(R.drawable.show_like_small, 0,
                        0, 0);
                holder.action2Button.setText(String.valueOf(rval));
                holder.action2Button.setCompoundDrawablesWithIntrinsicBounds(R.drawable.crystal_small, 0, 0,
                        0);
                holder.action2Button.setVisibility(View.VISIBLE);

                ShowItem.loadThumbnail(context, holder.icon, detailData.getString("k"), AppConfig.thumbPrefix, 5);
                holder.textLine1.setText(context.getString(R.string.show_push_get_likes)
                        + "\n"
                        + context.getString(R.string.show_push_get_likes_detail));
                holder.textLine2.setVisibility(View.GONE);
            }
            break;
            case 22: {
                final int val = detailData.getInt("c");
                final int rval = detailData.getInt("rw");
                holder.action1Button.setText(String.valueOf(val));
                holder.action1Button.setVisibility(View.VISIBLE);
                holder.action1Button.setCompoundDrawablesWithIntrinsicBounds(R.drawable.show_unlock_small, 0,
                        0, 0);

                holder.action2Button.setText(String.valueOf(rval));
                holder.action2Button.setCompoundDrawablesWithIntrinsicBounds(R.drawable.crystal_small, 0, 0,
                        0);
                holder.action2Button.setVisibility(View.VISIBLE);
                ShowItem.loadThumbnail(context, holder.icon, detailData.getString("k"), AppConfig.thumbPrefix, 5);
                holder.textLine1.setText(R.string.show_push_buy);
                holder.textLine2.setVisibility(View.GONE);
            }
            break;
            case 23: {
                int val = detailData.getInt("c");
                int rval = detailData.getInt("rw");
                holder.action1Button.setText(String.valueOf(val));
                holder.action1Button.setVisibility(View.VISIBLE);
                holder.action1Button.setCompoundDrawablesWithIntrinsicBounds(R.drawable.show_tip_small, 0,
                        0, 0);

                holder.action2Button.setText(String.valueOf(rval));
                holder.action2Button.setCompoundDrawablesWithIntrinsicBounds(R.drawable.crystal_small, 0, 0,
                        0);
                holder.action2Button.setVisibility(View.VISIBLE);
                ShowItem.loadThumbnail(context, holder.icon, detailData.getString("k"), AppConfig.thumbPrefix, 5);
                holder.textLine1.setText(R.string.show_push_get_tips);
                holder.textLine2.setVisibility(View.GONE);

            }
            break;
            // The comment "y" is looked up through showGetCommentById, whose listener receives the
            // result later when it is not cached yet. Until then the second line shows the
            // refreshing label.
            case 25: {
                final String commentId = detailData.getString("y");
                final ShowComment item = getInstance(context).showGetCommentById(context, commentId,
                        listener);
                String replyName = "";
                if (item != null) {
                    replyName = item.content;
                } else {
                    replyName = context.getString(R.string.pull_to_refresh_refreshing_label);
                }
                String thumb = null, text = null;
                text = detailData.getString("d");
                holder.action2Button.setText(R.string.reply);
                holder.action2Button.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                holder.action2Button.setVisibility(View.VISIBLE);
                // An empty "f" adds the author prefix to the text, hides the first button and
                // loads the show thumbnail. Otherwise the first button is labelled, and the icon
                // loads the "img" URL circle-cropped, or an empty path when "img" is absent.
                if (detailData.getString("f").length() == 0) {
                    text = context.getString(R.string.show_author) + "\n" + text;
                    holder.action1Button.setVisibility(View.GONE);
                    ShowItem.loadThumbnail(context, holder.icon, detailData.getString("k"), AppConfig.thumbPrefix, 5);
                } else {
                    holder.action1Button.setText(R.string.dlg_rlb_intro_btn_show);
                    holder.action1Button.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0,
                            0);
                    holder.action1Button.setVisibility(View.VISIBLE);

                    if (detailData.has("img"))
                        thumb = detailData.getString("img");
                    else
                        thumb = "";
                    ((RequestBuilder) Glide.with(context)
                            .load(ImageUrls.toUrl(thumb)).circleCrop())
                            .into(holder.icon);
                }
                holder.textLine1.setText(common.utils.MediaUtils.formatHtml(context, text));
                holder.textLine2.setText(replyName);
                holder.textLine2.setVisibility(View.VISIBLE);
            }
            break;
            // Count "d" goes on the first button with a comment icon, and the second button is
            // hidden.
            case 24: {
                final int val = detailData.getInt("d");

                holder.action1Button.setText(String.valueOf(val));
                holder.action1Button.setVisibility(View.VISIBLE);
                holder.action1Button.setCompoundDrawablesWithIntrinsicBounds(R.drawable.show_comment_small, 0,
                        0, 0);
                holder.action2Button.setVisibility(View.GONE);
                ShowItem.loadThumbnail(context, holder.icon, detailData.getString("k"), AppConfig.thumbPrefix, 5);
                holder.textLine1.setText(R.string.show_push_reply);
                holder.textLine2.setVisibility(View.GONE);
            }
            break;

            // Codes 26 and 27 hide the first button and show reward "rw" both on the second button
            // and inside the earn-by-share text.
            case 26: {
                final int rval = detailData.getInt("rw");

                holder.action1Button.setVisibility(View.GONE);

                holder.action2Button.setText(String.valueOf(rval));
                holder.action2Button.setCompoundDrawablesWithIntrinsicBounds(R.drawable.crystal_small, 0, 0,
                        0);
                holder.action2Button.setVisibility(View.VISIBLE);
                ShowItem.loadThumbnail(context, holder.icon, detailData.getString("k"), AppConfig.thumbPrefix, 5);
                holder.textLine1.setText(context.getString(R.string.show_earn_by_share_type_unlock)
                        + "\n"
                        + context.getString(R.string.show_earn_by_share, String.valueOf(rval)));
                holder.textLine2.setVisibility(View.GONE);
            }
            break;
            case 27: {
                int rval = detailData.getInt("rw");
                holder.action1Button.setVisibility(View.GONE);
                holder.action2Button.setText(String.valueOf(rval));
                holder.action2Button.setCompoundDrawablesWithIntrinsicBounds(R.drawable.crystal_small, 0, 0,
                        0);
                holder.action2Button.setVisibility(View.VISIBLE);
                ShowItem.loadThumbnail(context, holder.icon, detailData.getString("k"), AppConfig.thumbPrefix, 5);
                holder.textLine1.setText(context.getString(R.string.show_earn_by_share_type_tip)
                        + "\n"
                        + context.getString(R.string.show_earn_by_share, String.valueOf(rval)));
                holder.textLine2.setVisibility(View.GONE);
            }
            break;
        }
    }

    /**
     * Runs on the executor. The listener gets the result code on this thread, and an exception
     * calls no listener.
     */
    private static void editShowRequest(Context context, String thumbKey, boolean like, ResultCallback listener) {
        try {
            final ApiRequest req = new EditShowRequest(context, like, thumbKey);
            listener.onUpdate(req.getJSONResult(), null);
        } catch (final Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The view fields are filled by initPushItem, not by the constructor, so a holder built
     * directly has null fields.
     */
    public static final class ShowItemHolder extends RecyclerView.ViewHolder {

        public TextView timelineText;
        ImageView icon;
        TextView textLine1;
        TextView textLine2;
        Button action1Button;
        Button action2Button;

        public ShowItemHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * An inner class, so it reads FETCHING_SHOW_SET and mListener of the ShowWrap that created it.
     */
    final class ShowWrapHandler extends Handler {

        private final Context context;

        ShowWrapHandler(final Context context) {
            this.context = context;
        }

        /**
         * Copies and then clears the queued keys, so keys queued after the clear start a new
         * batch. The batch is fetched with retry allowed and reported to mListener as it is at
         * this moment.
         */
        @Override
        public final void handleMessage(final Message msg) {
            final ArrayList<String> list = new ArrayList<String>(FETCHING_SHOW_SET);
            FETCHING_SHOW_SET.clear();
            final ResultCallback listener = mListener;
            showFetchByIdList(context, list, true, listener);

        }
    }
}
