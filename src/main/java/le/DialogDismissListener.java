package le;

import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

/** Closes the dialog it was given. */
public final class DialogDismissListener implements DialogInterface.OnClickListener {

    private final AlertDialog dialog;
    private final int which;

    public DialogDismissListener(AlertDialog dialog, int which) {
        this.dialog = dialog;
        this.which = which;
    }

    @Override
    public void onClick(DialogInterface d, int w) {
        dialog.dismiss();
    }
}
