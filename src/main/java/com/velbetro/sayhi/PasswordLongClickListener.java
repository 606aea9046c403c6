/*
 * Clears the password field on a long press.
 */
package com.velbetro.sayhi;

import android.view.View;

class PasswordLongClickListener implements android.view.View.OnLongClickListener {
    PasswordLongClickListener(ScreenPasswordActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onLongClick(View view) {
        activity.passwordField.setText("");
        // Returning false leaves the long click unconsumed, so it can still be handled elsewhere.
        return false;
    }

    private final ScreenPasswordActivity activity;
}
