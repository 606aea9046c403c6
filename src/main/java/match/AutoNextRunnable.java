package match;

import android.util.Log;

import live.alohanow.MatchFlipActivity;

/** On the UI thread: logs why the match ends and moves the screen on (MatchFlipActivity.autoNext). */
public final class AutoNextRunnable implements Runnable {

    private final MatchFlipActivity activity;
    private final int event;
    private final String msg;
    private final String eventLog;

    public AutoNextRunnable(MatchFlipActivity activity, int event, String msg, String eventLog) {
        this.activity = activity;
        this.event = event;
        this.msg = msg;
        this.eventLog = eventLog;
    }

    @Override
    public void run() {
        Log.i("MatchFlip", eventLog);
        if (!activity.isFinishing()) {
            MatchFlipActivity.autoNext(activity, event, msg);
        }
    }
}
