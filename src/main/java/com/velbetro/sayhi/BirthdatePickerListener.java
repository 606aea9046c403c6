package com.velbetro.sayhi;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

/**
 * Hands the date picked in the sign-up birthday dialog to FirstTimeNewUserActivity.
 */
class BirthdatePickerListener implements DatePickerDialog.OnDateSetListener {
    private final FirstTimeNewUserActivity activity;

    BirthdatePickerListener(FirstTimeNewUserActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        FirstTimeNewUserActivity.onBirthdayPicked(activity, year, month, dayOfMonth);
    }
}
