package com.velbetro.sayhi.profile;

import androidx.lifecycle.Observer;

import com.google.android.material.tabs.TabLayout;

/**
 * Keeps the mask tabs shown only while there are mask pages.
 */
final class TabObserver implements Observer<Object> {

    private final TabLayout tabs;
    private final ProfileMaskSelectActivity.MaskPageAdapter adapter;

    TabObserver(int unused, TabLayout tabs, ProfileMaskSelectActivity.MaskPageAdapter adapter) {
        this.tabs = tabs;
        this.adapter = adapter;
    }

    @Override
    public void onChanged(Object signal) {
        tabs.setVisibility(adapter.getItemCount() > 0 ? android.view.View.VISIBLE : android.view.View.GONE);
    }
}
