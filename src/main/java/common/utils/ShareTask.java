package common.utils;

import android.app.Activity;

/**
 * Shares a show's link off the UI thread's click: action 1 to Facebook, 2 to Twitter; the share screen
 * itself opens on the UI thread.
 */
public final class ShareTask implements Runnable {
    private final String showId;
    private final Activity activity;
    private final String msg;
    private final String link;
    private final int action;

    public ShareTask(String showId, Activity activity, String msg, String link, int action) {
        this.showId = showId;
        this.activity = activity;
        this.msg = msg;
        this.link = link;
        this.action = action;
    }

    @Override
    public void run() {
        final String pkg = action == 2 ? "com.twitter.android" : "com.facebook.katana";
        final String url = link != null ? link : ShareUtils.SHOW_LINK + showId;
        activity.runOnUiThread(() -> ShareUtils.share(activity, pkg, msg, url));
    }
}
