/*
 * Listener that receives an int action code with a list of Buddy items.
 */
package app.ui.widget;

import com.melrabex.chatroulette.structs.Buddy;

import java.util.List;

public interface BuddyListListener {

    void onBuddyList(int action, List<Buddy> list);
}
