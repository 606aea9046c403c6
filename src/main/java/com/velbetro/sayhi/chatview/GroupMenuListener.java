/*
 * Routes a group popup-menu choice for one group to the matching ActivityHelper, IMWrap or
 * Navigator call. The notify flag, the group and the owner flag are captured at construction, and
 * every branch acts on those values.
 */
package com.velbetro.sayhi.chatview;

import android.app.Activity;
import android.view.MenuItem;
import android.widget.PopupMenu;

import com.melrabex.chatroulette.structs.Group;
import com.velbetro.sayhi.ActivityHelper;
import com.velbetro.sayhi.IMWrap;
import com.velbetro.sayhi.R;
import com.velbetro.sayhi.profile.ProfileGroupActivity;

import common.utils.AppUtils;
import common.utils.Navigator;

class GroupMenuListener implements PopupMenu.OnMenuItemClickListener {
    final Activity activity;
    final boolean notifyEnabled;
    final Group group;
    final boolean isOwner;

    GroupMenuListener(GroupMemberMenuBridge bridge, Activity a, boolean notifyEnabled, Group group, boolean isOwner) {
        this.activity = a;
        this.notifyEnabled = notifyEnabled;
        this.group = group;
        this.isOwner = isOwner;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        final int itemId = item.getItemId();
        if (itemId == R.id.menu_group_op_toggle_notif) {
            // Writes the opposite of the notify flag captured when the listener was built. The
            // toggle is relative to that snapshot, not to a fresh read.
            IMWrap.setGroupNotifyEnabled(this.activity, !this.notifyEnabled, this.group.getGroupId());
            // For non-owners the activity is cast to ProfileGroupActivity and refreshed so the new
            // notify state shows. The listener must therefore be built from that activity whenever
            // isOwner is false, or the cast throws.
            if (!this.isOwner) {
                ((ProfileGroupActivity) this.activity).refreshView();
            }
        } else if (itemId == R.id.menu_group_op_report_abuse) {
            ActivityHelper.showReportAbuse(this.activity, this.group);
        } else if (itemId == R.id.menu_group_op_quit_group) {
            ActivityHelper.confirmQuitGroup(this.activity, this.group);
        } else if (itemId == R.id.menu_group_op_invite) {
            // A full group blocks inviting and shows an error toast instead.
            if (this.group.isFull()) {
                AppUtils.showToast(this.activity, R.string.group_error_full);
            } else {
                ActivityHelper.inviteToGroup(this.activity, this.group);
            }
        } else if (itemId == R.id.menu_group_op_join) {
            ActivityHelper.joinGroup(this.activity, this.group);
        } else if (itemId == R.id.menu_group_op_close_group) {
            ActivityHelper.confirmCloseGroup(this.activity, this.group);
        } else if (itemId == R.id.menu_group_op_edit) {
            ActivityHelper.openGroupEdit(this.activity, this.group);
        } else if (itemId == R.id.menu_group_op_manage_members) {
            ActivityHelper.openGroupMembers(this.activity, this.group);
        } else if (itemId == R.id.menu_group_op_profile) {
            // The owner flag selects profile mode 5, otherwise 6.
            Navigator.openGroupProfile(this.activity, this.group, this.isOwner ? 5 : 6);
        } else if (itemId == R.id.menu_group_op_join_requests) {
            ActivityHelper.openGroupApplies(this.activity, this.group);
        }
        // Returns true for every item, including ids no branch matches.
        return true;
    }
}
