package actions;

import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.json.JSONObject;

import app.ui.widget.ObjectCallback;
import live.alohanow.MatchFlipActivity;

/**
 * The server's answer to a match report: its "p" is the user's points now, which the screens are told of
 * ("aha.ptschngd"). Kind 2 is the flip screen's report; the flags say whether the match was skipped and
 * whether the screen closes after it.
 */
public final class ReportCallback implements ObjectCallback {

    private final int kind;
    private final MatchFlipActivity activity;
    private final boolean bySkip;
    private final boolean finish;

    public ReportCallback(int kind, MatchFlipActivity activity, boolean bySkip, boolean finish) {
        this.kind = kind;
        this.activity = activity;
        this.bySkip = bySkip;
        this.finish = finish;
    }

    @Override
    public void onItem(int result, Object item) {
        if (result == 0 && item instanceof JSONObject && ((JSONObject) item).has("p")) {
            core.AppConfig.points = ((JSONObject) item).optInt("p");
            LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("aha.ptschngd"));
        }
        if (finish) {
            activity.finish();
        }
    }
}
