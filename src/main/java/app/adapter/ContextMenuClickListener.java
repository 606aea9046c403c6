/*
 * Carries out the context-menu choice for one buddy. It looks up the label at the tapped index and
 * compares it with each option's resource string, so it depends on showContextMenu having used the
 * same strings. Each branch runs one action, and the first matching label wins.
 */
package app.adapter;

import android.app.Activity;
import android.content.DialogInterface;

import com.melrabex.chatroulette.structs.Buddy;
import com.velbetro.sayhi.ChatNotifier;
import com.velbetro.sayhi.IMWrap;
import com.velbetro.sayhi.ITaskCallback;
import com.velbetro.sayhi.R;
import com.velbetro.sayhi.ActivityHelper;

import common.utils.AppUtils;
import common.utils.Navigator;

import java.util.List;

class ContextMenuClickListener implements DialogInterface.OnClickListener {

    final ChatListAdapter owner;
    final List options;
    final Activity activity;
    final Buddy buddy;

    ContextMenuClickListener(ChatListAdapter owner, List options, Activity activity, Buddy buddy) {
        this.owner = owner;
        this.options = options;
        this.activity = activity;
        this.buddy = buddy;
    }

    @Override
    public void onClick(DialogInterface dialog, final int position) {
        String option = (String) options.get(position);
        // Removing all messages and clearing history both delete the buddy's recents, refresh the
        // owner list and update the unread badge. Clearing history also cancels the buddy's
        // notification.
        if (option.equals(activity.getString(R.string.remove_all_messages))) {
            ActivityHelper.deleteRecents(activity, buddy.getId());
            owner.notifyDataSetChanged();
            owner.listener.updateUnreadBadge(true);
        } else if (option.equals(activity.getString(R.string.ctx_profile))) {
            Navigator.openBuddyProfile(activity, buddy);
        } else if (option.equals(activity.getString(R.string.title_clear_history))) {
            ActivityHelper.deleteRecents(activity, buddy.getId());
            ChatNotifier.cancelBuddyNotification(activity, buddy);
            owner.notifyDataSetChanged();
            owner.listener.updateUnreadBadge(true);
        } else if (option.equals(activity.getString(R.string.ctx_add))) {
            // A success toast appears only when errCode is 0. Failures show nothing.
            IMWrap.getInstance().addBuddy(activity, buddy.getId(), new ITaskCallback.Stub() {
                @Override
                public void notifyTask(int errCode, String message) {
                    if (errCode == 0) {
                        AppUtils.showToast(activity, R.string.action_succeed);
                    }
                }
            });
        } else if (option.equals(activity.getString(R.string.ctx_add_shortcut))) {
            ActivityHelper.addBuddyShortcut(activity, buddy);
        } else if (option.equals(activity.getString(R.string.report_abuse))) {
            // The current buddy id is set before the report dialog is built and shown.
            ActivityHelper.setCurrentBuddyId(buddy.getId());
            ActivityHelper.showReportDialog(activity).show();
        }
    }
}
