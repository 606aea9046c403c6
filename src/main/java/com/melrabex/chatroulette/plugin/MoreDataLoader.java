/*
 * Keeps two process-wide lists of plug-in items, themes and emojis. They are filled on
 * ServiceStub.executor, either from a one-day SharedPreferences cache in "PlugInList" or from
 * GetPluginListRequest, and later calls fetch further pages by offset. Loads report to the
 * ObjectCallback with 1 << 4 for themes and 1 << 3 for emojis. After a fresh network fetch,
 * refreshFromJson compares the items with the previously cached JSON and marks unseen ones as new;
 * countActive counts those marks. An instance only holds a buddy list built when it is
 * constructed.
 */
package com.melrabex.chatroulette.plugin;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import androidx.appcompat.app.AppCompatActivity;

import app.ui.widget.ObjectCallback;
import app.request.GetPluginListRequest;
import app.request.ListRequest;
import app.util.Logger;

import com.melrabex.chatroulette.structs.MyLocation;
import com.melrabex.chatroulette.structs.PluginItem;
import com.velbetro.sayhi.RouletteService;
import com.velbetro.sayhi.ServiceStub;
import com.velbetro.sayhi.UiWrapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MoreDataLoader {

    /**
     * Built once in the constructor; getBuddies returns this same list.
     */
    private final List<PluginItem> buddies;

    /**
     * Static, so all callers share both lists; they are written on executor threads, and a list
     * read through a getter can grow after the load call returns.
     */
    private static final List<PluginItem> themeList = new ArrayList<>();
    private static final List<PluginItem> emojiList = new ArrayList<>();

    /**
     * Counts items flagged by refreshFromJson as new, in the emoji list when isEmojis is true,
     * else in the theme list; for example 2 marked among 5 themes gives 2. On an exception the
     * trace is printed and the count reached so far is returned.
     */
    public static int countActive(final boolean isEmojis) {

        int i = 0;
        int count = 0;
        int number = 0;
        try {
            if (isEmojis) {
                if (emojiList == null) return 0;

                number = emojiList.size();
                while (i < number) {
                    if (emojiList.get(i).isMarkedNew()) {
                        ++count;
                    }
                    ++i;
                }
                return count;
            }
            if (themeList == null) return 0;
            number = themeList.size();
            while (i < number) {
                if (themeList.get(i).isMarkedNew()) {
                    ++count;
                }
                ++i;
            }
        } catch (Exception ignored) {

            ignored.printStackTrace();
        }
        return count;
    }


    public List<PluginItem> getBuddies() {
        return buddies;
    }

    /**
     * rl is the JSON last stored for this list, with its items under "d"; each parsed item is
     * keyed by package name. Each item of threemo whose package is not among them is marked new.
     * If any of the first three positions is new and tdui is given, the tab icon is updated on the
     * UI thread. Example: old cache A,B and threemo A,C,D,E marks C,D,E; C sits at position 1, so
     * the update is posted. With only E new (position 3), no update is posted. A null or empty rl
     * marks nothing; errors are logged.
     */
    static void refreshFromJson(Activity activity, List threemo, UiWrapper tdui, String rl) {
        try {
            if (rl != null && rl.length() != 0) {
                JSONArray jsonArray = new JSONObject(rl).getJSONArray("d");
                HashMap object = new HashMap();
                int jsonArraylength = jsonArray.length();
                int i = 0;

                for (int k = 0; k < jsonArraylength; ++k) {
                    PluginItem pluginitem = PluginItem.fromJson(activity, jsonArray.getJSONObject(k), false);
                    object.put(pluginitem.getPackageName(), pluginitem);
                }

                // From here the variable counts the position of the current threemo item.
                jsonArraylength = 0;
                Iterator listiterator = threemo.iterator();
                while (listiterator.hasNext()) {
                    PluginItem pluginitem = (PluginItem) listiterator.next();

                    if (!object.containsKey(pluginitem.getPackageName())) {
                        pluginitem.setMarkedNew(true);
                        // i acts as a flag: set when a new item is found among positions 0 to 2.
                        if (jsonArraylength < 3) i = 1;
                    }
                    jsonArraylength++;
                }
                if (i != 0 && tdui != null) {

                    activity.runOnUiThread(new CompletionRunner(tdui));
                }
            }
        } catch (Exception e) {
            Logger.logException("MoreData", e);
        }
    }


    public MoreDataLoader(Activity activity) {
        this.buddies = PluginItem.buildPluginList(activity, 0, true);
    }

    /**
     * An empty theme list triggers a full load. Otherwise loadExtra fetches the next page, and
     * when neither applies nothing runs and the callback is not called.
     */
    public static void loadThemes(final AppCompatActivity activity, final UiWrapper tdui, final ObjectCallback callback, final boolean loadExtra) {

        if (themeList.size() == 0) {
            ServiceStub.executor.execute(new Runnable() {

                @Override
                public void run() {

                    try {

                        final SharedPreferences prefs = activity.getSharedPreferences("PlugInList", Context.MODE_PRIVATE);
                        // A missing timestamp reads as 0, so the age is huge and the first run
                        // goes to the network.
                        final long sharedPrefLastUpdate = prefs.getLong("lastThemeTS", 0);
                        long currentTime = System.currentTimeMillis();
                        // the cached list is used for one day
                        if ((currentTime - sharedPrefLastUpdate) < 86400000L) {

                            // The default skin goes in first, so it sits at index 0 ahead of
                            // cached or fetched themes.
                            if (themeList.size() == 0) {
                                themeList.add(PluginItem.createDefaultSkin(activity));
                            }
                            final String rl = prefs.getString("Theme", null);
                            currentTime = System.currentTimeMillis();
                            // A fresh timestamp with no stored JSON leaves only the default skin,
                            // and the callback still fires.
                            if (rl == null) {
                                callback.onItem(0, 1 << 4);
                                return;
                            }
                            try {

                                JSONArray jsonArray = new JSONObject(rl).getJSONArray("d");
                                for (int i = 0, len = jsonArray.length(); i < len; ++i) {
                                    themeList.add(PluginItem.fromJson(activity, jsonArray.getJSONObject(i), false));
                                }
                                callback.onItem(0, 1 << 4);
                                return;
                            } catch (Exception e) {
                                Logger.logException("MoreData", e);
                            }
                        }
                        // The location title goes with the request, null when no location is
                        // known.
                        final MyLocation location = RouletteService.currentLocation;
                        final String myLoc;
                        if (location == null) {
                            myLoc = null;
                        } else {
                            myLoc = location.title;
                        }
                        Thread.sleep(500);
                        // Offset 0 asks for the first page; the loadExtra path passes the current
                        // list size here instead.
                        final ListRequest<PluginItem> listRequest = new GetPluginListRequest(activity, ServiceStub.hiNo, myLoc, 0, 1 << 4, false);
                        // A result of 0 is handled as success.
                        if (listRequest.execute() == 0) {
                            final ArrayList<PluginItem> fetchList = listRequest.getItems();
                            if (themeList.size() == 0) {
                                themeList.add(PluginItem.createDefaultSkin(activity));
                            }
                            if (fetchList != null && fetchList.size() > 0) {
                                themeList.addAll(fetchList);

                                // This must run before "Theme" is overwritten below, because it
                                // compares the new items against the previous stored response.
                                refreshFromJson(activity, fetchList, tdui, prefs.getString("Theme", null));
                                final SharedPreferences.Editor editor = prefs.edit();
                                editor.putLong("lastThemeTS", System.currentTimeMillis());
                                // Storing the whole response with a new timestamp restarts the
                                // one-day window.
                                editor.putString("Theme", listRequest.getResponse().toString());
                                editor.apply();
                            }
                            // Fires even when the fetch returned no items.
                            callback.onItem(0, 1 << 4);

                        } else {
                            // On failure the default skin and a callback are added only if the
                            // list is still empty; otherwise the caller hears nothing.
                            if (themeList.size() == 0) {
                                themeList.add(PluginItem.createDefaultSkin(activity));
                                callback.onItem(0, 1 << 4);
                            }
                        }

                    } catch (Exception e) {
                        Logger.logException("MoreData", e);
                    }
                }
            });
        } else if (loadExtra) {
            ServiceStub.executor.execute(new Runnable() {

                @Override
                public void run() {
                    try {
                        final MyLocation location = RouletteService.currentLocation;
                        final String myLoc;
                        if (location == null) {
                            myLoc = null;
                        } else {
                            myLoc = location.title;
                        }
                        // The offset is the current size, default skin included: the default skin
                        // plus 20 fetched themes sends 21.
                        final ListRequest<PluginItem> listRequest = new GetPluginListRequest(activity, ServiceStub.hiNo, myLoc, themeList.size(), 1 << 4, false);
                        if (listRequest.execute() == 0) {
                            final ArrayList<PluginItem> fetchList = listRequest.getItems();
                            if (fetchList != null && fetchList.size() > 0) {
                                themeList.addAll(fetchList);
                                callback.onItem(0, 1 << 4);
                            } else {
                                callback.onItem(0, 1 << 4);
                            }
                        }

                    } catch (Exception e) {
                        Logger.logException("MoreData", e);
                    }
                }
            });
        }
    }

    /**
     * Works like loadThemes with three differences: isRefresh makes a stale cache usable, there is
     * no default entry, and a failed or empty fetch gives no callback.
     */
    public static void loadEmojis(final Context context, final UiWrapper tdui, final ObjectCallback callback, final boolean loadMore, final boolean isRefresh) {

        if (emojiList.size() == 0) {
            ServiceStub.executor.execute(new Runnable() {
                @Override
                public void run() {

                    try {
                        final SharedPreferences prefs = context.getSharedPreferences("PlugInList", Context.MODE_PRIVATE);
                        final long sharedPrefLastUpdate = prefs.getLong("lastEmojiTS", 0);
                        long currentTime = System.currentTimeMillis();
                        // the cached list is used for one day or when refreshing
                        if ((currentTime - sharedPrefLastUpdate) < 86400000L || isRefresh) {
                            //.UNPACK CACHE
                            final String cache = prefs.getString("Emoji", null);
                            // With nothing stored, the load goes straight to the network.
                            if (cache != null) {
                                try {
                                    final JSONArray jsonArray = new JSONObject(cache).getJSONArray("d");
                                    for (int i = 0, len = jsonArray.length(); i < len; ++i) {
                                        emojiList.add(PluginItem.fromJson(context, jsonArray.getJSONObject(i), true));
                                    }
                                    callback.onItem(0, (1 << 3));
                                    return;
                                } catch (Exception e) {
                                    Logger.logException("MoreData", e);
                                }
                            }
                        }

                        final MyLocation location = RouletteService.currentLocation;
                        final String myLoc;
                        if (location == null) {
                            myLoc = null;
                        } else {
                            myLoc = location.title;
                        }
                        Thread.sleep(300);
                        // Offset 0 with 1 << 3 requests the first emoji page; loadMore passes the
                        // list size instead.
                        final ListRequest<PluginItem> listRequest = new GetPluginListRequest(context, ServiceStub.hiNo, myLoc, 0, 1 << 3, true);

                        if (listRequest.execute() == 0) {
                            final ArrayList<PluginItem> fetchList = listRequest.getItems();

                            if (fetchList != null && fetchList.size() > 0) {
                                emojiList.addAll(fetchList);
                                // refreshFromJson needs an Activity, so with a plain Context new
                                // emojis are not marked and the icon is not touched.
                                if (context instanceof Activity) {
                                    refreshFromJson((Activity) context, emojiList, tdui, prefs.getString("Emoji", null));
                                }
                                //save to cache
                                final SharedPreferences.Editor editor = prefs.edit();
                                editor.putLong("lastEmojiTS", System.currentTimeMillis());
                                // Caching the whole response with the time restarts the one-day
                                // window.
                                editor.putString("Emoji", listRequest.getResponse().toString());
                                editor.apply();

                                callback.onItem(0, (1 << 3));

                            }
                        }
                    } catch (Exception e) {
                        Logger.logException("MoreData", e);
                    }

                }
            });
        } else if (loadMore) {
            // Appends the page starting at the current list size; nothing is cached or marked new,
            // and a failed request gives no callback.
            ServiceStub.executor.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        final MyLocation location = RouletteService.currentLocation;
                        final String myLoc;
                        if (location == null) {
                            myLoc = null;
                        } else {
                            myLoc = location.title;
                        }
                        final ListRequest<PluginItem> listRequest = new GetPluginListRequest(context, ServiceStub.hiNo, myLoc, emojiList.size(), 1 << 3, true);
                        if (listRequest.execute() == 0) {
                            final ArrayList<PluginItem> fetchList = listRequest.getItems();
                            if (fetchList != null && fetchList.size() > 0) {
                                emojiList.addAll(fetchList);
                                callback.onItem(0, (1 << 3));
                            } else {
                                callback.onItem(0, (1 << 3));
                            }
                        }

                    } catch (Exception e) {
                        Logger.logException("MoreData", e);
                    }
                }
            });
        }
    }


    /**
     * Returns the shared list itself, which later loads keep appending to.
     */
    public static List<PluginItem> getEmojiList() {
        return emojiList;
    }

    public static List<PluginItem> getThemeList() {
        return themeList;
    }

}
