package l5;

import android.app.Dialog;
import android.view.View;

/**
 * A dialog's own button that just closes the dialog.
 */
public class DialogDismissListener implements View.OnClickListener {
    private final Dialog dialog;

    public DialogDismissListener(Dialog dialog, int which) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
