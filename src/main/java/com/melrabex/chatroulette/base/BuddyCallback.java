package com.melrabex.chatroulette.base;

import com.melrabex.chatroulette.structs.Buddy;

/**
 * Told the buddy a background load found, or null.
 */
public interface BuddyCallback {
    void onBuddy(Buddy buddy);
}
