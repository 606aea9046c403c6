package androidx.work.impl;

import android.content.Context;

import com.velbetro.sayhi.AppConfig;
import com.velbetro.sayhi.TrackingInstant;

import org.json.JSONObject;

import java.util.Iterator;

import app.request.HttpHelper;

/**
 * The app's own start-up task (not WorkManager's), run on the shared executor; the action picks
 * the job. 2: fetch the server's settings (key to value) into TrackingInstant.settingsCache, over
 * https when the device supports it.
 */
public final class FetchSettingsTask implements Runnable {
    private final int action;
    private final Context context;
    private final String scheme;
    private final boolean ssl;

    public FetchSettingsTask(int action, Context context, String scheme, boolean ssl) {
        this.action = action;
        this.context = context;
        this.scheme = scheme;
        this.ssl = ssl;
    }

    @Override
    public void run() {
        if (action != 2) {
            return;
        }
        try {
            final HttpHelper http = new HttpHelper();
            http.put("ssl", ssl ? "1" : "0");
            final JSONObject json = http.fetchJson(AppConfig.server(scheme + "r.chatapp.example/cfg"), false);
            if (json == null || json.optInt("r", -1) != 0) {
                return;
            }
            final JSONObject settings = json.optJSONObject("d");
            if (settings == null) {
                return;
            }
            final Iterator<String> keys = settings.keys();
            while (keys.hasNext()) {
                final String key = keys.next();
                synchronized (TrackingInstant.settingsCache) {
                    TrackingInstant.settingsCache.put(key, settings.optString(key));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
