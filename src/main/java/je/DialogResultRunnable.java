package je;

import android.app.ProgressDialog;

/**
 * On the UI thread, the upload's progress (kind 0, the percent in result) moves the dialog's bar.
 */
public final class DialogResultRunnable implements Runnable {
    private final int kind;
    private final ProgressDialog dialog;
    private final Object result;

    public DialogResultRunnable(int kind, ProgressDialog dialog, Object result) {
        this.kind = kind;
        this.dialog = dialog;
        this.result = result;
    }

    @Override
    public void run() {
        if (kind == 0 && result instanceof Number) {
            dialog.setProgress(((Number) result).intValue());
        }
    }
}
