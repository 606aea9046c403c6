package com.velbetro.sayhi;

import android.util.Log;

import app.ui.widget.BuddyListCallback;

import com.melrabex.chatroulette.structs.Buddy;
import com.melrabex.chatroulette.structs.Group;

import common.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Adds a group join application to the activity, but only once both the applicant's buddy and the
 * group profile have loaded.
 */
class GroupApplyTask implements Runnable {


		final GroupHandleApplyActivity activity;
		final String userId;
		final String message;
		final long timestamp;
		final String groupId;

		GroupApplyTask(GroupHandleApplyActivity myActivity, String myUserId, String myMessage, long aTimestamp,
				String aGroupId) {
			activity = myActivity;
			userId = myUserId;
			message = myMessage;
			timestamp = aTimestamp;
			groupId = aGroupId;
		}

		@Override
		public void run() {
			// buddy and group are loaded independently; whichever arrives last adds the apply
			final ArrayList<String> idList = new ArrayList<String>();
			idList.add(userId);
			activity.manager.fetchBuddyList(activity, idList, new BuddyListCallback() {
				@Override
				public void onBuddyListLoaded(final int retCode, final List<Buddy> buddies) {
					try {
						if (buddies != null && buddies.size() > 0) {
							final Buddy buddy = buddies.get(0);
							// groupMap is keyed by the applicant's user id together with the group
							// id. A group that arrived first is found here and taken out.
							final String groupKey = buddy.getId() + "/" + groupId;
							if (activity.groupMap.containsKey(groupKey)) {
								final Group group = activity.groupMap.remove(groupKey);
								GroupHandleApplyActivity.addApply(activity, group, buddy, message, timestamp, 0);
							} else {
								// The group has not arrived yet, so the buddy is parked for
								// notifyGroup to pick up.
								activity.buddyMap.put(buddy.getId(), buddy);
							}
						}
					} catch (Exception ignored) {

					}
				}

			}, true);
			activity.manager.getGroupProfileById(activity, groupId, new ITaskCallbackGroup.Stub() {

				@Override
				public void notifyGroups(int retCode, List<Group> listGroup, String msg) {
					// NO-OP
				}

				@Override
				public void notifyGroup(final int retCode, final Group group, final String msg) {
					try {
						if (retCode == 0) {
							// A response for any other group id is ignored.
							if (group.getGroupId().equals(groupId)) {
								if (activity.buddyMap.containsKey(userId)) {
									final Buddy buddy = activity.buddyMap.get(userId);
									GroupHandleApplyActivity.addApply(activity, group, buddy, message, timestamp, 0);
								} else {
									// Stored under userId and groupId so the buddy callback can
									// match it by buddy id and group id.
									activity.groupMap.put(userId + "/" + groupId, group);
								}
							}
						} else {						
							// A failed group lookup shows a toast and adds nothing, even if the
							// buddy has already loaded.
							AppUtils.showShortToast(activity, R.string.error_try_later);
							Log.e("GroupHandleApplyActivity", "ERROR in groupHandleApply! ret:" + retCode);
						}
					} catch (Exception ignored) {
					
					}
				}
				
			});
		}
		
	}
