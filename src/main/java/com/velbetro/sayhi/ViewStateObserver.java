package com.velbetro.sayhi;

import android.view.View;

import androidx.lifecycle.Observer;

/** Shows the view while the value is true. */
class ViewStateObserver implements Observer<Boolean> {
    private final View view;
    private final int action;

    ViewStateObserver(View view, int action) {
        this.view = view;
        this.action = action;
    }

    @Override
    public void onChanged(Boolean shown) {
        view.setVisibility(shown != null && shown ? View.VISIBLE : View.GONE);
    }
}
