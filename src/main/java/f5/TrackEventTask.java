package f5;

import com.velbetro.sayhi.AppConfig;

import org.json.JSONObject;

import app.request.BaseRequest;
import app.request.HttpHelper;
import listener.TrackListener;

/**
 * One tracking task for Tracking.trackEvent, run on the shared executor; the action picks the
 * job. 7: report that the user reached a point of a screen, then tell the listener the code.
 */
public final class TrackEventTask implements Runnable {
    private final String userId;
    private final String screen;
    private final String point;
    private final TrackListener listener;
    private final int action;

    public TrackEventTask(String userId, String screen, String point, TrackListener listener, int action) {
        this.userId = userId;
        this.screen = screen;
        this.point = point;
        this.listener = listener;
        this.action = action;
    }

    @Override
    public void run() {
        if (action != 7) {
            return;
        }
        final HttpHelper http = new HttpHelper();
        http.putString("h", userId);
        if (BaseRequest.sessionId != null) {
            http.putString("s", BaseRequest.sessionId);
        }
        http.putString("sc", screen);
        http.putString("pt", point);
        final JSONObject json = http.postJson(AppConfig.server(AppConfig.siteUrl + "trk"), false);
        if (listener != null) {
            listener.onTracked(json == null ? -1 : json.optInt("r", -1));
        }
    }
}
