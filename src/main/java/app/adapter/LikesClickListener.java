/*
 * Handles a tap on a row's likes area. Null tags do nothing. A single entry in tags[0] opens that
 * buddy's profile, and any other count opens a list of those entries titled with the new-likes
 * string.
 */
package app.adapter;

import android.view.View;

import app.ui.widget.GroupHolder;
import com.melrabex.chatroulette.structs.Buddy;
import com.velbetro.sayhi.ActivityHelper;
import com.velbetro.sayhi.IMWrap;
import com.velbetro.sayhi.R;
import common.utils.Navigator;

class LikesClickListener implements View.OnClickListener {

    final ChatCursorAdapter adapter;
    final GroupHolder info;


    LikesClickListener(ChatCursorAdapter adapter,
                       GroupHolder info) {
        this.adapter = adapter;
        this.info = info;

    }

    @Override
    public void onClick(final View v) {
        if (info.tags == null) {
            return;
        }

        // An empty tags[0] also reaches the else branch and opens the list with no entries. A
        // single id that finds no buddy does nothing.
        if (info.tags[0].size() == 1) {
            // gotLiked by only 1 person
            final Buddy b = IMWrap.getInstance().getBuddyByHiNo(adapter.activity, info.tags[0].get(0));
            if (b != null) {
                Navigator.openBuddyProfile(adapter.activity, b);
            }
        } else {
            ActivityHelper.openVipList(adapter.activity, false, info.tags[0], adapter.activity.getString(R.string.zan_got_new_likes));
        }
    }


}
