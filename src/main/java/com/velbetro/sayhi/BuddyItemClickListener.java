/*
 * Opens the profile of the buddy tapped in a list. The buddy at the tapped position comes from
 * either a WhoCheckMeOutActivity adapter or the Chatroulette buddyAdapter.
 */
package com.velbetro.sayhi;

import android.view.View;
import android.widget.AdapterView;

import com.melrabex.chatroulette.structs.Buddy;

import common.utils.Navigator;

class BuddyItemClickListener implements android.widget.AdapterView.OnItemClickListener {
    /**
     * Each constructor sets exactly one of activity and home. onItemClick uses home when it is
     * non-null and falls back to activity otherwise.
     */
    BuddyItemClickListener(WhoCheckMeOutActivity a) {
        activity = a;
        home = null;
    }

    /** The older home's buddy panel: the tapped buddy's profile. */
    BuddyItemClickListener(Chatroulette a) {
        activity = null;
        home = a;
    }

    @Override
    public void onItemClick(android.widget.AdapterView<?> adapterview, View view, int i, long l) {
        if (home != null) {
            ProfileActions.viewProfile(home, home.buddyAdapter.getBuddy(i));
            return;
        }
        Buddy b = activity.adapter.getBuddy(i);
        Navigator.openBuddyProfile(activity,b);
    }

    final WhoCheckMeOutActivity activity;
    final Chatroulette home;
}
