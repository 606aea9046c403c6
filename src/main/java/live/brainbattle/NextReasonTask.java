package live.brainbattle;

import android.util.Log;

/** On the UI thread: logs why the screen moves on and pages to the next battle (animated when the player asked, 6). */
final class NextReasonTask implements Runnable {

    private final MatchFlipActivity activity;
    private final int code;
    private final String msg;

    NextReasonTask(MatchFlipActivity activity, int code, String msg) {
        this.activity = activity;
        this.code = code;
        this.msg = msg;
    }

    @Override
    public void run() {
        Log.i("MatchFlipActivity", msg);
        if (!activity.isFinishing()) {
            activity.pager.setCurrentItem(activity.pager.getCurrentItem() + 1, code == 6);
        }
    }
}
