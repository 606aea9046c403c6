/*
 * Callback that receives an int action code with a single Buddy.
 */
package app.ui.widget;

import com.melrabex.chatroulette.structs.Buddy;

public interface BuddyCallback {
    void onBuddy(int action, Buddy buddy);
}
