package helpers;

import android.app.Activity;

/**
 * Run when the action a screen started has been handed on: closes that screen.
 */
public class DialogCallback implements Runnable {

    private final Activity activity;
    /** The action that was run. */
    public final int action;

    public DialogCallback(Activity activity, int action) {
        this.activity = activity;
        this.action = action;
    }

    @Override
    public void run() {
        activity.finish();
    }
}
