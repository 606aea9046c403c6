package jf;

import android.app.Activity;

import app.ui.widget.ChatItemHolder;
import com.melrabex.chatroulette.structs.Buddy;
import com.velbetro.sayhi.chatview.ViewHelper;

import g5.BuddyItemView;

/**
 * Fills a person row that BuddyItemFactory built, as the chat list fills its rows.
 */
public final class BuddyItemBinder {

    private BuddyItemBinder() {
    }

    public static void bind(Activity activity, Buddy buddy, BuddyItemView v, long now, int showMode) {
        ViewHelper.bindBuddyItem(activity, buddy, (ChatItemHolder) v.actionView.getTag(), now, showMode);
    }
}
