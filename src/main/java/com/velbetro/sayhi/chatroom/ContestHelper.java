package com.velbetro.sayhi.chatroom;

import android.app.Activity;

import com.melrabex.chatroulette.structs.ContestEntry;

import java.util.HashMap;

/**
 * The contest entries loaded so far, by show key, and the way into a new entry: the show creation
 * screen, whose result (request 997) comes back to the caller.
 */
final class ContestHelper {

    static final HashMap<String, ContestEntry> entries = new HashMap<>();

    private ContestHelper() {
    }

    static void startCreate(Activity activity) {
        ShowWrap.startShowCreateActivity(activity);
    }
}
