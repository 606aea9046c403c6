package bottleui;

import android.app.Activity;
import android.content.DialogInterface;

import callback.ResultCallback;

/** A reason picked in the report dialog: handed to the callback as its index and words. */
public final class ReportItemClickListener implements DialogInterface.OnClickListener {
    private final Activity activity;
    private final ResultCallback callback;
    private final String[] reasons;

    public ReportItemClickListener(Activity activity, ResultCallback callback, String[] reasons) {
        this.activity = activity;
        this.callback = callback;
        this.reasons = reasons;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        if (!activity.isFinishing()) callback.onUpdate(which, reasons[which]);
    }
}
