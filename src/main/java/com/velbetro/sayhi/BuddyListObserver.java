package com.velbetro.sayhi;

import android.view.View;
import android.widget.TextView;

import androidx.lifecycle.Observer;

import java.util.List;

/**
 * Shows each published list of BuddyListActivity; the empty text shows while it has no rows.
 */
class BuddyListObserver implements Observer<List<Object>> {

    final TextView emptyView;
    final BuddyListActivity.BuddyListAdapter adapter;

    BuddyListObserver(TextView emptyView, BuddyListActivity.BuddyListAdapter adapter) {
        this.emptyView = emptyView;
        this.adapter = adapter;
    }

    @Override
    public void onChanged(List<Object> items) {
        BuddyListActivity.BuddyListAdapter.setItems(adapter, items);
        emptyView.setVisibility(items == null || items.isEmpty() ? View.VISIBLE : View.GONE);
    }
}
