package rewards;

import android.app.Activity;

import callback.ResultCallback;

/**
 * A rewarded video offered for free coins. Rewarded ads are a stand-in (GUIDE "Stand-ins"): no video shows and
 * the listener hears code 1 (no reward).
 */
public class RewardVideo {
    private final Activity activity;
    private ResultCallback listener;

    public RewardVideo(Activity activity, boolean game, short kind) {
        this.activity = activity;
    }

    public void setListener(ResultCallback listener) {
        this.listener = listener;
    }

    public void show(boolean wait, int waitText) {
        if (listener != null) {
            listener.onUpdate(1, null);
        }
    }
}
