/*
 * Switches the password field's text size with its content: 15sp while it is empty and 28sp once
 * it holds any character. Only onTextChanged does any work.
 */
package com.velbetro.sayhi;

import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;

class PasswordTextWatcher implements TextWatcher {
    PasswordTextWatcher(ScreenPasswordActivity activity) {
        this.activity = activity;
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int f, int c,
                                  int a) {

    }

    @Override
    public void onTextChanged(CharSequence s, int f, int b, int c) {
        // This is checked on every change, so deleting the last character returns the field to
        // 15sp.
        if (s.length() == 0) {
            activity.passwordField
                    .setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        } else {
            activity.passwordField
                    .setTextSize(TypedValue.COMPLEX_UNIT_SP, 28);
        }
    }

    private final ScreenPasswordActivity activity;

}
