package report;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.velbetro.sayhi.AppConfig;

import org.json.JSONObject;

import app.request.HttpHelper;
import app.ui.widget.ObjectCallback;

/** Tells the server how a match went (aloha/report) off the UI thread; the callback gets the answer on the UI thread. */
public final class ReportUtils {

    private ReportUtils() {
    }

    public static void reportMatch(Activity activity, String channelId, int videoSeconds, boolean bySkip,
                                   ObjectCallback callback) {
        final Handler ui = new Handler(Looper.getMainLooper());
        AppConfig.executor.execute(() -> {
            final HttpHelper h = new HttpHelper();
            h.put("s", core.AppConfig.sessionToken);
            h.put("c", channelId);
            h.putInt("t", videoSeconds);
            h.putBoolean("sk", bySkip);
            final JSONObject r = h.postJson(AppConfig.server(AppConfig.siteUrl) + "aloha/report", false);
            ui.post(() -> callback.onItem(r == null ? -1 : r.optInt("r", -1), r));
        });
    }
}
