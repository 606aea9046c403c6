package jf;

import android.app.Activity;
import android.view.ViewGroup;

import app.ui.widget.ChatItemHolder;
import com.velbetro.sayhi.chatview.ViewHelper;

import g5.BuddyItemView;

/**
 * Builds a person row's views from a sub_select_child_new row, over the chat list's row holder; with
 * a count, the row's right-hand text shows it.
 */
public final class BuddyItemFactory {

    private BuddyItemFactory() {
    }

    public static BuddyItemView create(Activity activity, ViewGroup row, boolean withCount) {
        final ChatItemHolder cih = ViewHelper.createViewHolder(activity, row, false);
        final BuddyItemView v = new BuddyItemView();
        v.actionView = row;
        v.avatar = cih.leftAvatar;
        v.name = cih.leftName;
        v.status = cih.statusView;
        v.title = cih.timeView;
        if (withCount) v.tipCountView = cih.rightName;
        return v;
    }
}
