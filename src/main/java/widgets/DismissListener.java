package widgets;

import android.content.DialogInterface;

/** A dialog button that only closes the dialog. */
public final class DismissListener implements DialogInterface.OnClickListener {

    public DismissListener(int kind) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
