package com.velbetro.sayhi;

import android.app.Activity;
import android.content.DialogInterface;

/**
 * A cancelled photo-verification dialog, by its int: 0 tells the caller's handle (cancel); 1 leaves
 * the verification screen.
 */
class CancelListener implements DialogInterface.OnCancelListener {
    private final Object target;
    private final int action;

    CancelListener(Object target, int action) {
        this.target = target;
        this.action = action;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        if (action == 0) {
            if (target != null) ((DialogInterface) target).cancel();
        } else if (action == 1) {
            common.utils.NavigationUtils.goBack((Activity) target);
        }
    }
}
