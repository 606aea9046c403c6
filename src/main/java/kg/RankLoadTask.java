package kg;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.velbetro.sayhi.AppConfig;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import app.request.HttpHelper;
import pc.DownloadCallback;
import ug.RankData;
import vg.MatchInfo;

/**
 * Loads the ranking (kind 2: brainbattle/rank, "d" the players best first) into RankData on the UI thread and
 * tells the callback: 0 loaded, 1 failed.
 */
public final class RankLoadTask implements Runnable {

    private final int kind;
    private final Context context;
    private final DownloadCallback callback;

    public RankLoadTask(int kind, Context context, DownloadCallback callback) {
        this.kind = kind;
        this.context = context;
        this.callback = callback;
    }

    @Override
    public void run() {
        final HttpHelper h = new HttpHelper();
        h.put("s", core.AppConfig.sessionToken);
        final JSONObject r = h.fetchJson(AppConfig.server(AppConfig.siteUrl) + "brainbattle/rank", false);
        final List<MatchInfo> users = new ArrayList<>();
        final JSONArray d = r == null || r.optInt("r", -1) != 0 ? null : r.optJSONArray("d");
        for (int i = 0; d != null && i < d.length(); i++) {
            users.add(MatchInfo.fromJson(d.optJSONObject(i)));
        }
        new Handler(Looper.getMainLooper()).post(() -> {
            if (d == null) {
                callback.onUpdate(1, null);
            } else {
                RankData.users = users;
                callback.onUpdate(0, users);
            }
        });
    }
}
