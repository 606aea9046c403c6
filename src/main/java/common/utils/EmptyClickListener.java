package common.utils;

import android.content.DialogInterface;

/**
 * A button handler that does nothing, so a click only dismisses.
 */
class EmptyClickListener implements DialogInterface.OnClickListener {
    EmptyClickListener(Object owner) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        //to do nothing just dismiss the dialog
    }
}
