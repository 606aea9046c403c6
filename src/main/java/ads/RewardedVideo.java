package ads;

import android.app.Activity;

import callback.ResultCallback;

/**
 * A rewarded video ad. Ads are a stand-in (GUIDE "Stand-ins"): no video shows, and the listener hears code 1
 * (no reward).
 */
public class RewardedVideo {
    private ResultCallback listener;

    public RewardedVideo(Activity activity, short kind) {
    }

    public void setListener(ResultCallback listener) {
        this.listener = listener;
    }

    public void show(int waitText, boolean wait) {
        if (listener != null) {
            listener.onUpdate(1, null);
        }
    }
}
