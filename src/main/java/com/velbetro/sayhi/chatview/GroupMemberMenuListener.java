package com.velbetro.sayhi.chatview;

import android.view.MenuItem;
import android.widget.PopupMenu;

import com.melrabex.chatroulette.structs.Buddy;
import com.melrabex.chatroulette.structs.Group;
import com.velbetro.sayhi.GroupMemberListActivity;
import com.velbetro.sayhi.IMWrap;
import com.velbetro.sayhi.ITaskCallback;
import com.velbetro.sayhi.ITaskCallbackGroup;
import com.velbetro.sayhi.R;

import common.utils.AppUtils;

import java.util.List;

/**
 * The member popup of GroupMemberListActivity: make or unmake a manager, hand the group over, remove the member.
 */
class GroupMemberMenuListener implements PopupMenu.OnMenuItemClickListener {
    final GroupMemberListActivity activity;
    final Buddy contact;
    final Group group;

    GroupMemberMenuListener(GroupMemberMenuBridge bridge, GroupMemberListActivity a, Buddy contact, Group group) {
        this.activity = a;
        this.contact = contact;
        this.group = group;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        final int itemId = item.getItemId();
        if (itemId == R.id.menu_group_become_manager) {
            setManager(activity, group, contact, true);
        } else if (itemId == R.id.menu_group_remove_manager) {
            setManager(activity, group, contact, false);
        } else if (itemId == R.id.menu_group_transfer) {
            transfer(activity, group, contact);
        } else if (itemId == R.id.menu_group_remove_member) {
            removeMember(activity, group, contact);
        }
        return true;
    }

    /** Makes the member a manager (or takes it back); the list follows on success. */
    static void setManager(final GroupMemberListActivity a, final Group group, final Buddy contact, final boolean make) {
        IMWrap.getInstance().fetchNsList(a, group.getGroupId(), contact.getId(), make ? 1 : 0, new ITaskCallback.Stub() {
            @Override
            public void notifyTask(int code, String msg) {
                if (code == 0) {
                    if (make) {
                        if (!group.getAdmins().contains(contact.getId())) {
                            group.getAdmins().add(contact.getId());
                        }
                    } else {
                        group.getAdmins().remove(contact.getId());
                    }
                }
                done(a, code, group, msg);
            }
        });
    }

    static void transfer(final GroupMemberListActivity a, final Group group, final Buddy contact) {
        IMWrap.getInstance().groupSearch(group, 2, contact.getId(), null, groupCallback(a));
    }

    static void removeMember(final GroupMemberListActivity a, final Group group, final Buddy contact) {
        IMWrap.getInstance().groupJoin(group, contact.getId(), groupCallback(a));
    }

    private static ITaskCallbackGroup.Stub groupCallback(final GroupMemberListActivity a) {
        return new ITaskCallbackGroup.Stub() {
            @Override
            public void notifyGroup(int code, Group g, String msg) {
                done(a, code, g, msg);
            }

            @Override
            public void notifyGroups(int code, List<Group> groups, String msg) {
            }
        };
    }

    /** On the UI thread: the list shows the changed group, or the error is told. */
    static void done(final GroupMemberListActivity a, final int code, final Group g, final String msg) {
        a.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (code == 0 && g != null) {
                    a.setGroup(g);
                } else if (msg != null) {
                    AppUtils.showToast(a, msg);
                } else {
                    AppUtils.showToast(a, R.string.error_try_later);
                }
            }
        });
    }
}
