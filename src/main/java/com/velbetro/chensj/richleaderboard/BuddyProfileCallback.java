/*
 * Opens a leaderboard user's profile once an asynchronous buddy fetch returns; a non-zero result
 * or a null buddy does nothing.
 */
package com.velbetro.chensj.richleaderboard;

import app.ui.widget.BuddyCallback;

import com.melrabex.chatroulette.structs.Buddy;

import common.utils.Navigator;

class BuddyProfileCallback implements BuddyCallback {

    final ActivityRichLeaderBoard  board;

    BuddyProfileCallback(ActivityRichLeaderBoard activity) {
        board = activity;
    }
    
    @Override
    public void onBuddy(final int ret, final Buddy buddy) {
        if (ret == 0 && buddy != null) {
            Navigator.openBuddyProfile(board, buddy);
        }
    }
    
}
