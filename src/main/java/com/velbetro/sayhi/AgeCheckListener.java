package com.velbetro.sayhi;

import android.widget.CompoundButton;

/**
 * Confirming the age on the old sign-up screen shows the terms to agree to (dialog 111).
 */
class AgeCheckListener implements CompoundButton.OnCheckedChangeListener {
    private final FirstTimeNewActivity activity;

    AgeCheckListener(FirstTimeNewActivity activity, FirstTimeNewActivity host) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) activity.showDialog(111);
    }
}
