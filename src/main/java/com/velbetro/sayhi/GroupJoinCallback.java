/*
 * Receives the outcome of the task started by GroupJoinClickListener. On 0 it deletes the group's
 * stored messages, sets result 1 and finishes the activity; otherwise it shows the message it was
 * given.
 */
package com.velbetro.sayhi;

import common.utils.AppUtils;

class GroupJoinCallback extends ITaskCallback.Stub {
	final GroupJoinClickListener listener;

	GroupJoinCallback(GroupJoinClickListener listener) {
		this.listener = listener;
	}

	@Override
	public void notifyTask(int reqId, String msg) {
		try {
			if (reqId == 0) {
				ActivityHelper.deleteMessages(listener.activity, listener.group.getGroupId());
				this.listener.activity.setResult(1);
				this.listener.activity.finish();
			} else {
				AppUtils.showShortMessage(listener.activity, msg);
			}
		} catch (Exception ignored) {}
	}
}
