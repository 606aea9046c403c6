package com.velbetro.sayhi;

import android.view.View;
import android.widget.EditText;

/**
 * Flags a password of 1 to 3 characters on the old sign-up screen when its field loses focus.
 */
class PasswordFocusListener implements View.OnFocusChangeListener {
    private final FirstTimeNewActivity activity;
    private final EditText password;

    PasswordFocusListener(FirstTimeNewActivity activity, EditText password) {
        this.activity = activity;
        this.password = password;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        final int n = password.getText().length();
        if (!hasFocus && n > 0 && n < 4) {
            password.setError(activity.getString(R.string.error_invalid_password));
        }
    }
}
