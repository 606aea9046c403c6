package listeners;

import android.app.Dialog;
import android.content.DialogInterface;

/**
 * A dialog button that only closes the given dialog.
 */
public final class DialogDismissListener implements DialogInterface.OnClickListener {
    private final Dialog dialog;
    private final int which;

    /** which: the button this listener stands for (kept for the caller's bookkeeping). */
    public DialogDismissListener(Dialog dialog, int which) {
        this.dialog = dialog;
        this.which = which;
    }

    @Override
    public void onClick(DialogInterface d, int button) {
        if (dialog != null) {
            dialog.dismiss();
        }
        if (d != null && d != dialog) {
            d.dismiss();
        }
    }
}
