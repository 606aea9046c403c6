/*
 * Callback that receives an int action code with a loaded list of Buddy items.
 */
package app.ui.widget;

import com.melrabex.chatroulette.structs.Buddy;

import java.util.List;

public interface BuddyListCallback {
    void onBuddyListLoaded(int action, List<Buddy> items);
}
