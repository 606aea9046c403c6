package bottleui;

import android.app.Activity;
import android.view.View;

/** The exit button: leaves the bottles. */
public final class ExitClickListener implements View.OnClickListener {
    private final Activity activity;

    public ExitClickListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
