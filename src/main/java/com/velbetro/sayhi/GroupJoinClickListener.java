/*
 * On the dialog's positive button, submits a QuitGroupTask for the group's handle and id to
 * ServiceStub.executor, with a GroupJoinCallback to report back; other buttons do nothing.
 */
package com.velbetro.sayhi;

import android.app.Activity;
import android.content.DialogInterface;

import com.melrabex.chatroulette.structs.Group;

import common.utils.AppUtils;

class GroupJoinClickListener implements DialogInterface.OnClickListener {
	final Activity activity;
	final Group group;

	GroupJoinClickListener(Activity activity, Group group) {
		this.activity = activity;
		this.group = group;
	}

	@Override
	public void onClick(DialogInterface dialog, int id) {
		if (id != DialogInterface.BUTTON_POSITIVE) {
			return;
		}
		IMWrap bMngr = IMWrap.getInstance();
		
		final Activity owner = activity;
		final String groupId = group.getGroupId();
		final String handle = this.group.getHandle();
		final GroupJoinCallback callback = new GroupJoinCallback(this);
		// Without a login or a network the task is never queued, and the callback is handed
		// straight to ServiceStub.sendErrorCallback instead.
		if (ServiceStub.isLoggedIn() && AppUtils.isNetworkAvailable(owner)) {
			ServiceStub.executor.execute(new QuitGroupTask(bMngr, handle, groupId, owner, callback));
		} else {
			ServiceStub.sendErrorCallback(owner, callback);
		}
	}
}
