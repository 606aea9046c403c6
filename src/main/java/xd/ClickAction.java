package xd;

import android.app.Activity;
import android.view.View;

/** Closes the background preview without choosing. */
public final class ClickAction implements View.OnClickListener {
    private final Activity activity;

    public ClickAction(Activity activity, int which) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
