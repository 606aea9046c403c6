package com.velbetro.sayhi;

import android.view.View;

/**
 * Checks the sign-up e-mail when its field loses focus.
 */
class EmailFocusListener implements View.OnFocusChangeListener {
    private final FirstTimeNewUserActivity activity;

    EmailFocusListener(FirstTimeNewUserActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        FirstTimeNewUserActivity.validateEmail(activity, hasFocus);
    }
}
