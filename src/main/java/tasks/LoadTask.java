package tasks;

import android.app.Activity;

import effect.EffectItem;

/**
 * Fetches the picture of an effect the peer sent (action 0) into the cache, so that it draws at
 * once when the effect is applied.
 */
public final class LoadTask implements Runnable {

    private final int action;
    private final Activity activity;
    private final EffectItem item;
    private final String url;

    public LoadTask(int action, Activity activity, EffectItem item, String url) {
        this.action = action;
        this.activity = activity;
        this.item = item;
        this.url = url;
    }

    @Override
    public void run() {
        if (action == 0 && url != null && url.length() > 0) {
            item.prefetch(activity);
        }
    }
}
