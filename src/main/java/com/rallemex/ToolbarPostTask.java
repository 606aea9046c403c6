package com.rallemex;

import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.velbetro.sayhi.bottle.R;

/** Action 0, once the edit page's toolbar is shown: the page's text box takes the focus and the keyboard. */
public final class ToolbarPostTask implements Runnable {
    private final BottleActivity activity;
    private final int action;

    public ToolbarPostTask(BottleActivity activity, int action) {
        this.activity = activity;
        this.action = action;
    }

    @Override
    public void run() {
        if (action != 0) return;
        final View text = activity.findViewById(R.id.edit_text);
        if (text == null || !text.requestFocus()) return;
        final InputMethodManager imm = (InputMethodManager) activity.getSystemService(BottleActivity.INPUT_METHOD_SERVICE);
        if (imm != null) imm.showSoftInput(text, InputMethodManager.SHOW_IMPLICIT);
    }
}
