package com.velbetro.sayhi.profile;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Opens the keyboard when the code field of the Twitter page gets the focus.
 */
final class FocusListener implements View.OnFocusChangeListener {

    private final TwitterWebViewActivity activity;

    FocusListener(TwitterWebViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            ((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE))
                    .showSoftInput(v, InputMethodManager.SHOW_IMPLICIT);
        }
    }
}
