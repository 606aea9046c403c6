package dialogs;

import android.content.DialogInterface;

/**
 * The OK button of an information dialog (action 3): only closes it.
 */
public class DialogOkListener implements DialogInterface.OnClickListener {
    private final int action;

    public DialogOkListener(int action) {
        this.action = action;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
