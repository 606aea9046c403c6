package com.velbetro.sayhi.chatview;

import android.content.DialogInterface;

import com.melrabex.chatroulette.structs.Buddy;
import com.melrabex.chatroulette.structs.Group;
import com.velbetro.sayhi.GroupMemberListActivity;
import com.velbetro.sayhi.R;

/**
 * The member list dialog of GroupMemberListActivity (before popup menus): the picked entry's text tells the action.
 */
class GroupMemberActionListener implements DialogInterface.OnClickListener {
    final GroupMemberListActivity activity;
    final String[] items;
    final Buddy contact;
    final Group group;

    GroupMemberActionListener(GroupMemberMenuBridge bridge, GroupMemberListActivity a, String[] items, Buddy contact, Group group) {
        this.activity = a;
        this.items = items;
        this.contact = contact;
        this.group = group;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        final String item = items[which];
        if (item.equals(activity.getString(R.string.group_become_manager))) {
            GroupMemberMenuListener.setManager(activity, group, contact, true);
        } else if (item.equals(activity.getString(R.string.group_remove_manager))) {
            GroupMemberMenuListener.setManager(activity, group, contact, false);
        } else if (item.equals(activity.getString(R.string.group_transfer))) {
            GroupMemberMenuListener.transfer(activity, group, contact);
        } else if (item.equals(activity.getString(R.string.group_remove_member))) {
            GroupMemberMenuListener.removeMember(activity, group, contact);
        }
    }
}
