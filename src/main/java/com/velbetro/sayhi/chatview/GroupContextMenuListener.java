package com.velbetro.sayhi.chatview;

import android.app.Activity;
import android.content.DialogInterface;

import com.melrabex.chatroulette.structs.Group;
import com.velbetro.sayhi.ActivityHelper;
import com.velbetro.sayhi.IMWrap;
import com.velbetro.sayhi.R;
import com.velbetro.sayhi.profile.ProfileGroupActivity;

import common.utils.AppUtils;
import common.utils.Navigator;

import java.util.List;

/**
 * The group menu as a list dialog (before popup menus): the picked entry's text tells the action, as
 * GroupMenuListener does for the popup.
 */
class GroupContextMenuListener implements DialogInterface.OnClickListener {
    final List<String> options;
    final Activity activity;
    final Group group;
    final boolean fromProfile;
    final boolean notifyEnabled;

    GroupContextMenuListener(GroupMemberMenuBridge bridge, List<String> options, Activity a, Group group,
                             boolean fromProfile, boolean notifyEnabled) {
        this.options = options;
        this.activity = a;
        this.group = group;
        this.fromProfile = fromProfile;
        this.notifyEnabled = notifyEnabled;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        final String item = options.get(which);
        final Activity a = activity;
        if (item.equals(a.getString(R.string.ctx_profile))) {
            Navigator.openGroupProfile(a, group, fromProfile ? 5 : 6);
        } else if (item.equals(a.getString(R.string.group_join_request))) {
            ActivityHelper.openGroupApplies(a, group);
        } else if (item.equals(a.getString(R.string.group_edit))) {
            ActivityHelper.openGroupEdit(a, group);
        } else if (item.equals(a.getString(R.string.group_close_group))) {
            ActivityHelper.confirmCloseGroup(a, group);
        } else if (item.equals(a.getString(R.string.report_abuse))) {
            ActivityHelper.showReportAbuse(a, group);
        } else if (item.equals(a.getString(R.string.group_manage_members))) {
            ActivityHelper.openGroupMembers(a, group);
        } else if (item.equals(a.getString(R.string.group_quit))) {
            ActivityHelper.confirmQuitGroup(a, group);
        } else if (item.equals(a.getString(R.string.group_invite))) {
            if (group.isFull()) {
                AppUtils.showToast(a, R.string.group_error_full);
            } else {
                ActivityHelper.inviteToGroup(a, group);
            }
        } else if (item.equals(a.getString(R.string.group_apply_to_join))) {
            ActivityHelper.joinGroup(a, group);
        } else {
            // the notification entry: the opposite of the state the list was built with
            IMWrap.setGroupNotifyEnabled(a, !notifyEnabled, group.getGroupId());
            if (a instanceof ProfileGroupActivity) {
                ((ProfileGroupActivity) a).refreshView();
            }
        }
    }
}
