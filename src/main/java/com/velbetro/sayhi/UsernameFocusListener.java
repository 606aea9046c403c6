package com.velbetro.sayhi;

import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import common.utils.AppUtils;

/**
 * Checks the old sign-up screen's username when it loses focus: a mobile number shows the country
 * list, anything that is neither a number nor an e-mail address gets an error.
 */
class UsernameFocusListener implements View.OnFocusChangeListener {
    private final FirstTimeNewActivity activity;
    private final EditText username;

    UsernameFocusListener(FirstTimeNewActivity activity, EditText username) {
        this.activity = activity;
        this.username = username;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        final String name = username.getText().toString().trim();
        if (hasFocus || name.length() == 0) return;
        final Spinner spinner = (Spinner) activity.findViewById(R.id.sp_country_list);
        if (AppUtils.isValidEmail(name)) {
            spinner.setVisibility(View.GONE);
        } else if (AppUtils.isValidNumericId(name)) {
            spinner.setVisibility(View.VISIBLE);
            activity.setupCountrySpinner(spinner);
        } else {
            spinner.setVisibility(View.GONE);
            username.setError(activity.getString(R.string.error_invalid_username));
        }
    }
}
