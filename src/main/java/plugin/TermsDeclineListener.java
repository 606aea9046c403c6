package plugin;

import android.app.Activity;
import android.content.DialogInterface;

/** The user declined the terms: the screen closes with the given result. */
public final class TermsDeclineListener implements DialogInterface.OnClickListener {

    private final Activity activity;
    private final int result;

    public TermsDeclineListener(Activity activity, int result) {
        this.activity = activity;
        this.result = result;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        activity.setResult(result);
        activity.finish();
    }
}
