package com.velbetro.sayhi;

import android.view.View;
import android.widget.AdapterView;

/**
 * A long press on a nearby row opens its context menu (the row's actions); the footer has none.
 */
class ListItemLongClickListener implements AdapterView.OnItemLongClickListener {

    final Chatroulette activity;

    ListItemLongClickListener(Chatroulette activity) {
        this.activity = activity;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        if (activity.listAdapter == null || position >= activity.listAdapter.getCount()) {
            return true;
        }
        return false;
    }
}
