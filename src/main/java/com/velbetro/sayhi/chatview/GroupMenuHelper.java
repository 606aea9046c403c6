/*
 * Builds the option menus for a group, for one chat message and for one group member, and passes
 * clicks to listener classes along with a new GroupMemberMenuBridge. Each method checks
 * Logger.getSdkVersion(). At 11 and above it inflates a PopupMenu resource and hides items. Below
 * that it builds a text list for a dialog item by item. Which items appear depends on hasHandle
 * and isAdmin for the current user's id from IMWrap.getMyHiNo(), and on group membership.
 */
package com.velbetro.sayhi.chatview;

import android.app.Activity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

import app.dialog.DialogFactory;

import app.util.UrlBuilder;
import app.util.Logger;

import com.melrabex.chatroulette.structs.Buddy;
import com.melrabex.chatroulette.structs.Group;
import com.velbetro.sayhi.IMWrap;
import com.velbetro.sayhi.ChatGroupActivity;
import com.velbetro.sayhi.ProtocolParser;
import com.velbetro.sayhi.GroupMemberListActivity;
import com.velbetro.sayhi.R;

import common.customview.CustomAlertBuilder;

import java.util.ArrayList;

/**
 * Holds only static methods and, being abstract, cannot be instantiated directly.
 */
public abstract class GroupMenuHelper {

	/**
	 * When fromProfile is true, membership is not checked and is taken as true. The profile item
	 * then shows, while edit, quit, manage members and close are hidden.
	 */
	public static void showGroupMenu(Activity activity, View v, Group groupInfo, boolean fromProfile) {
		if (Logger.getSdkVersion() >=11 ) {
			boolean isMember=true;
			GroupMemberMenuBridge listener = new GroupMemberMenuBridge();
			final IMWrap im=IMWrap.getInstance();
			if (!fromProfile) {
				// Membership means the current id appears in the group's member collection.
				isMember = groupInfo.getMembers().contains(im.getMyHiNo());
			}
			PopupMenu popup = new PopupMenu(activity, v);
			MenuInflater inflater = popup.getMenuInflater();
			inflater.inflate(R.menu.popup_group_op, popup.getMenu());
			Menu menu = popup.getMenu();
			if ( !fromProfile) {
				menu.findItem(R.id.menu_group_op_profile).setVisible(false);
			} else {
				UrlBuilder.setItemsVisible(menu,R.id.menu_group_op_edit, false,R.id.menu_group_op_quit_group, false);
				UrlBuilder.setItemsVisible(menu,R.id.menu_group_op_manage_members, false, R.id.menu_group_op_close_group, false);
			}
			boolean turnOffNotif=false;
			final String myId = IMWrap.getInstance().getMyHiNo();
			// Either role hides the join item and sets the notification toggle title.
			final boolean amAdmin=groupInfo.hasHandle(myId);
			boolean isAdmin=groupInfo.isAdmin(myId);
            if ( amAdmin || isAdmin) {
				menu.findItem(R.id.menu_group_op_join).setVisible(false);
				
				// If notifications are enabled, the toggle offers to turn them off. The same flag
				// goes to GroupMenuListener; for non-members it stays false.
				turnOffNotif=IMWrap.isGroupNotifyEnabled(activity, groupInfo.getGroupId());
				MenuItem item = menu.findItem(R.id.menu_group_op_toggle_notif);
				if (turnOffNotif) {
					item.setTitle(R.string.group_turn_off_notif);
				} else {
					item.setTitle(R.string.group_turn_on_notif);
				}
				// isAdmin without hasHandle hides close and edit. hasHandle hides report abuse and
				// quit.
				if (!amAdmin) {
					UrlBuilder.setItemsVisible(menu,R.id.menu_group_op_close_group, false, R.id.menu_group_op_edit, false);
				} else {
					UrlBuilder.setItemsVisible(menu,R.id.menu_group_op_report_abuse, false, R.id.menu_group_op_quit_group, false);
				}
			} else {// neither owner nor manager
				// Users with neither role never see join requests.
				menu.findItem(R.id.menu_group_op_join_requests).setVisible(false);
				
				if ( !isMember) {//don't belong to this group
					// Non-members lose the notification, quit, invite, close, manage members and
					// edit items; join stays visible.
					UrlBuilder.setItemsVisible(menu,R.id.menu_group_op_toggle_notif, false, R.id.menu_group_op_quit_group, false);
					UrlBuilder.setItemsVisible(menu,R.id.menu_group_op_invite, false, R.id.menu_group_op_close_group, false);
					UrlBuilder.setItemsVisible(menu,R.id.menu_group_op_manage_members, false, R.id.menu_group_op_edit, false);
				} else {
					// Members see the notification toggle, but not join, close, manage members or
					// edit.
					menu.findItem(R.id.menu_group_op_join).setVisible(false);
					turnOffNotif=IMWrap.isGroupNotifyEnabled(activity, groupInfo.getGroupId());
					MenuItem item = menu.findItem(R.id.menu_group_op_toggle_notif);
					if (turnOffNotif) {
						item.setTitle(R.string.group_turn_off_notif);
					} else {
						item.setTitle(R.string.group_turn_on_notif);
					}
					UrlBuilder.setItemsVisible(menu,R.id.menu_group_op_close_group, false, R.id.menu_group_op_manage_members, false);
					menu.findItem(R.id.menu_group_op_edit).setVisible(false);
				} 
			}
			
			popup.setOnMenuItemClickListener(new GroupMenuListener(listener, activity, turnOffNotif, groupInfo, fromProfile));
			popup.show();
		} else {
			// Here the notification state is read for every user, including non-members. Example:
			// a non-member outside the profile gets report abuse, apply to join and the on or off
			// toggle, in that order.
			GroupMemberMenuBridge listener = new GroupMemberMenuBridge();
			ArrayList<String> menuOptions=new ArrayList<>();
			IMWrap im=IMWrap.getInstance();
			
			
			
			if (fromProfile) {
				menuOptions.add(activity.getString(R.string.ctx_profile));
			}
			
			
			String myId = im.getMyHiNo();
			boolean isMember = true;
			if (!fromProfile) {
				isMember = groupInfo.getMembers().contains(myId);
			}
            // Both roles get join requests and manage members. hasHandle adds edit and close;
            // isAdmin alone adds report abuse.
            if ( groupInfo.hasHandle(myId) ||  groupInfo
                    .isAdmin(myId)) {
				menuOptions.add(activity.getString(R.string.group_join_request));
				if ( groupInfo.hasHandle(myId)) {
					menuOptions.add(activity.getString(R.string.group_edit));
					menuOptions.add(activity.getString(R.string.group_close_group));
				} else {
					menuOptions.add(activity.getString(R.string.report_abuse));
				}
				//管理员
				menuOptions.add(activity.getString(R.string.group_manage_members));
            } else {
				menuOptions.add(activity.getString(R.string.report_abuse));
			}
			// Members get quit and invite; anyone else gets apply to join.
			if (isMember) {
				menuOptions.add(activity.getString(R.string.group_quit));
				menuOptions.add(activity.getString(R.string.group_invite));
			} else {
				menuOptions.add(activity.getString(R.string.group_apply_to_join));
			}
			boolean turnOffNotif = IMWrap.isGroupNotifyEnabled(activity, groupInfo.getGroupId());
			if (turnOffNotif) {
				menuOptions.add(activity.getString(R.string.group_turn_off_notif));
			} else {
				menuOptions.add(activity.getString(R.string.group_turn_on_notif));
			}
			// The listener receives the option texts in the same order they were added.
			GroupContextMenuListener menuListener = new GroupContextMenuListener(listener, menuOptions, activity, groupInfo, fromProfile, turnOffNotif);
            DialogFactory.showListDialog(activity, menuOptions,
                    null, null, menuListener);
		}
	}

	/**
	 * The first and last message positions cannot be deleted. Message types 15, 12 and 3 hide
	 * copy, and every other type hides save.
	 */
	public static void showMessageMenu(ChatGroupActivity activity, View v, String message,final int idx) {
		if (Logger.getSdkVersion() >=11) {
			GroupMemberMenuBridge listener = new GroupMemberMenuBridge();
			PopupMenu popup = new PopupMenu(activity, v);
			MenuInflater inflater = popup.getMenuInflater();
			inflater.inflate(R.menu.popup_group_long_click, popup.getMenu());
			// Example: with 10 items, idx 0 or 9 hides delete, while idx 4 keeps it.
			if ( idx == 0 || idx == activity.messageAdapter.getItemCount() -1) {
				popup.getMenu().findItem(R.id.menu_group_op_delete).setVisible(false);
			}
			
			int messageType = ProtocolParser.getMessageType(message);
			switch (messageType) {
			case 15:
			case 12:
			case 3:
				popup.getMenu().findItem(R.id.menu_group_op_copy).setVisible(false);	
				break;
				default:
					popup.getMenu().findItem(R.id.menu_group_op_save).setVisible(false);	
					break;
			}
			
			popup.setOnMenuItemClickListener(new ChatMenuListener(listener, activity, message, idx, messageType));
			popup.show();
			
		} else {
			GroupMemberMenuBridge listener = new GroupMemberMenuBridge();
			String[] items;
			// This branch has no save item: copy alone at either end, otherwise copy and delete.
			if ( idx == 0 || idx == (activity.messageAdapter.getItemCount() -1)) {
				items = new String[1];
				items[0] = activity.getString(R.string.message_copy);
			} else {
				items = new String[2];
				items[0] = activity.getString(R.string.message_copy);
				items[1] = activity.getString(R.string.message_delete);
			}
			ChatGroupClickListener clickListener = new ChatGroupClickListener(listener, activity, message, idx);
			CustomAlertBuilder builder = new CustomAlertBuilder(activity, 0, true);
			builder.setItems(items, clickListener);
			builder.show();
		}
	}

	/**
	 * What the member menu offers depends on whether the target is an admin and whether the
	 * current user passes hasHandle.
	 */
	public static void showMemberMenu(GroupMemberListActivity contextObj, View v, Buddy contact, Group groupInfo) {
		if (Logger.getSdkVersion() >=11) {
			GroupMemberMenuBridge listener = new GroupMemberMenuBridge();
			PopupMenu popup = new PopupMenu(contextObj, v);
			MenuInflater inflater = popup.getMenuInflater();
			inflater.inflate(R.menu.popup_manage_group_member, popup.getMenu());
			Menu menu = popup.getMenu();
            if (groupInfo.isAdmin(contact.getId())) {
				//目标是经理, 隐藏"成为经理"这个菜单
				MenuItem item = menu.findItem(R.id.menu_group_become_manager);
				item.setVisible(false);
			} else {
				//目标是非经理, 隐藏"移除经理"菜单
				menu.findItem(R.id.menu_group_remove_manager).setVisible(false);
			}
			// This check runs after the admin check, so a user without hasHandle never sees remove
			// manager, whatever the target is.
			if (!groupInfo.hasHandle(IMWrap.getInstance().getMyHiNo())) {
				//我不是群主, 不能"转让课题群"
				UrlBuilder.setItemsVisible(menu,R.id.menu_group_transfer, false, R.id.menu_group_become_manager, false);
				//我不是群主, 不能"移除经理"
				menu.findItem(R.id.menu_group_remove_manager).setVisible(false);
			}
			popup.setOnMenuItemClickListener(new GroupMemberMenuListener(listener, contextObj, contact, groupInfo));
			popup.show();
		} else {
			GroupMemberMenuBridge listener = new GroupMemberMenuBridge();
			String[] items;
			String myId = IMWrap.getInstance().getMyHiNo();
			// Without hasHandle the only item is remove member. With it there are three items, and
			// the first is remove manager or become manager depending on whether the target is an
			// admin.
			if ( groupInfo.isAdmin(contact.getId())) {
                if (groupInfo.hasHandle(myId)) {
					items = new String[3];
					items[0] = contextObj.getString(R.string.group_remove_manager);
					items[1] = contextObj.getString(R.string.group_transfer);
					items[2] = contextObj.getString(R.string.group_remove_member);
				} else {
					items = new String[1];
					items[0] = contextObj.getString(R.string.group_remove_member);
				}
            } else if (groupInfo.hasHandle(myId)) {//如果我是群主
				items = new String[3];
				items[0] = contextObj.getString(R.string.group_become_manager);
				items[1] = contextObj.getString(R.string.group_transfer);
				items[2] = contextObj.getString(R.string.group_remove_member);
			} else {
				items = new String[1];
				items[0] = contextObj.getString(R.string.group_remove_member);
			}
			// The listener receives the same items array, so its positions follow the order built
			// above.
			GroupMemberActionListener clickListener = new GroupMemberActionListener(listener, contextObj, items, contact, groupInfo);
			CustomAlertBuilder builder = new CustomAlertBuilder(contextObj, 0, true);
			builder.setItems(items, clickListener);
			builder.show();
		}
	}

}
