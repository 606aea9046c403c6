package com.velbetro.sayhi;

import android.app.Activity;

import com.melrabex.chatroulette.base.BuddyCallback;
import com.melrabex.chatroulette.structs.Buddy;

/**
 * Buddies for the info rows: the one known on this device, or one fetched from the server.
 */
public final class BuddyCache {

    private BuddyCache() {
    }

    /** The buddy known on this device (lists, cache or stored table), null when unknown. */
    public static Buddy getBuddy(Activity activity, String id) {
        return IMWrap.getBuddy(activity, id);
    }

    /** Fetches the buddy from the server and stores it; the callback gets it once stored. */
    public static void loadBuddy(final Activity activity, final String id, final BuddyCallback callback) {
        IMWrap.getInstance().fetchBuddyWithCallback(activity, id, new ITaskCallback.Stub() {
            @Override
            public void notifyTask(int result, String message) {
                callback.onBuddy(result == 0 ? IMWrap.getBuddy(activity, id) : null);
            }
        });
    }
}
