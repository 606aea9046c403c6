package com.velbetro.sayhi;

import android.widget.TextView;

import androidx.lifecycle.Observer;

/**
 * Shows the crystals line of MyVideoShowListActivity: the balance and what the shows earned.
 */
class PermissionCallback implements Observer<long[]> {

    final TextView textView;
    final int action;

    PermissionCallback(TextView textView, int action) {
        this.textView = textView;
        this.action = action;
    }

    @Override
    public void onChanged(long[] crystals) {
        if (crystals == null || crystals.length < 2) {
            return;
        }
        textView.setText(textView.getContext().getString(R.string.show_crystals_count, crystals[0])
                + "   " + textView.getContext().getString(R.string.show_crystals_earned_count, crystals[1]));
    }
}
