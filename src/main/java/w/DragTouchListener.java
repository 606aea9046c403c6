package w;

import android.app.Activity;

/**
 * Told when a swipe from the screen's edge closes a game screen.
 */
public class DragTouchListener implements Runnable {
    private final Activity activity;

    public DragTouchListener(Activity activity, int which) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.finish();
    }
}
