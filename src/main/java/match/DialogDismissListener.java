package match;

import android.app.Dialog;
import android.content.DialogInterface;

/** A dialog's "cancel": closes it. */
public final class DialogDismissListener implements DialogInterface.OnClickListener {

    private final Dialog dialog;

    public DialogDismissListener(Dialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(DialogInterface d, int which) {
        dialog.dismiss();
    }
}
