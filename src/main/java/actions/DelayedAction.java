package actions;

import android.app.Activity;
import android.view.View;

/** Shows a view (the report button) once the given number of seconds has passed, unless the screen is gone. */
public final class DelayedAction implements Runnable {

    private final int seconds;
    private final View view;
    private final Activity activity;

    public DelayedAction(int seconds, View view, Activity activity) {
        this.seconds = seconds;
        this.view = view;
        this.activity = activity;
    }

    @Override
    public void run() {
        if (seconds > 0) {
            view.postDelayed(new DelayedAction(0, view, activity), seconds * 1000L);
        } else if (!activity.isFinishing()) {
            view.setVisibility(View.VISIBLE);
        }
    }
}
