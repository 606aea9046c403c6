package com.melrabex.chatroulette.request;

import android.content.Context;

import com.velbetro.sayhi.AppConfig;
import com.velbetro.sayhi.TrackingInstant;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import app.request.HttpHelper;
import callback.ResultCallback;

/**
 * Start-up request run on the shared executor; the action picks the job. 0: load the filtered
 * keywords into TrackingInstant.keywords, stored as containsKeyword matches them (lower case,
 * spaces removed), then tell the callback, if any, the count.
 */
public final class LoadKeywordsTask implements Runnable {
    private final int action;
    private final Context context;
    private final ResultCallback callback;

    public LoadKeywordsTask(int action, Context context, ResultCallback callback) {
        this.action = action;
        this.context = context;
        this.callback = callback;
    }

    @Override
    public void run() {
        if (action != 0) {
            return;
        }
        int code = -1;
        try {
            final JSONObject json = new HttpHelper().fetchJson(AppConfig.server(AppConfig.siteUrl + "kw"), false);
            if (json != null && (code = json.optInt("r", -1)) == 0) {
                final JSONArray words = json.optJSONArray("d");
                final Set<String> set = new HashSet<>();
                for (int i = 0; words != null && i < words.length(); i++) {
                    final String w = words.optString(i).replace(" ", "").toLowerCase(Locale.ROOT);
                    if (w.length() > 0) {
                        set.add(w);
                    }
                }
                TrackingInstant.keywords = set;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (callback != null) {
            callback.onUpdate(code, TrackingInstant.keywords);
        }
    }
}
