package com.velbetro.sayhi.profile;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import androidx.lifecycle.Observer;

/**
 * Follows the school query: the clear button shows only while there is text.
 */
final class QueryObserver implements Observer<String> {

    private final SetSchoolActivity activity;
    private final ImageView clearButton;

    QueryObserver(SetSchoolActivity activity, SetSchoolActivity.SchoolListAdapter adapter, ImageView clearButton) {
        this.activity = activity;
        this.clearButton = clearButton;
    }

    @Override
    public void onChanged(String query) {
        clearButton.setVisibility(TextUtils.isEmpty(query) ? View.INVISIBLE : View.VISIBLE);
    }
}
