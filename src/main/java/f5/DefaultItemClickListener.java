package f5;

import android.content.DialogInterface;

/**
 * A list dialog's choice that needs nothing beyond closing the dialog.
 */
public class DefaultItemClickListener implements DialogInterface.OnClickListener {

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
