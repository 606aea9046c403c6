package com.renlevik.adapter;

import com.melrabex.chatroulette.structs.Buddy;
import com.velbetro.sayhi.ActivityHelper;

import app.ui.widget.BuddyListListener;

import java.util.List;

/**
 * The older pager's nearby-search listener: 0 (results in) redraws the lists and ends the pull
 * indicator, 19325 (search started on a cleared list) shows it.
 */
class PageListener implements BuddyListListener {

    private final ChatroulettePagerAdapter pager;

    PageListener(ChatroulettePagerAdapter pager) {
        this.pager = pager;
    }

    @Override
    public void onBuddyList(int action, List<Buddy> list) {
        if (action == 0) {
            pager.refreshOnUiThread();
            ActivityHelper.setRefreshing(pager.activity, false);
        } else if (action == 19325) {
            ActivityHelper.setRefreshing(pager.activity, true);
        }
    }
}
