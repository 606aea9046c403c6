/*
 * Leaves a group on the server and reports the outcome through an ITaskCallback. Failure 159 is
 * reported with the owner-cannot-quit text, and every other failure, including a thrown exception,
 * is reported as 195 with the invalid text. On success the group is dropped from
 * ServiceStub.groupList with a group-change broadcast. The callback then gets 0, and after that,
 * rows titled with the group id are deleted from the GroupPad provider.
 */
package com.velbetro.sayhi;

import android.content.Context;

import com.renlevik.provider.GroupPadContract;

import app.group.request.LeaveGroupRequest;
import app.util.Logger;

class QuitGroupTask implements Runnable {
	final String userId;
	final String groupId;
	final Context context;
	final ITaskCallback callback ; 
	QuitGroupTask(IMWrap owner,String userId,String groupId,Context context, ITaskCallback callback){
		this.userId= userId;
		this.groupId = groupId;
		this.context = context;
		this.callback =callback;
	}
	@Override
	public void run() {
		try {
			int intResult = new LeaveGroupRequest(userId, groupId, ServiceStub.hiNo).execute();
			if (intResult != 0) {
				if (intResult == 159) {
					callback.notifyTask(159, context.getString(R.string.group_error_owner_can_not_quit));
				} else {
					callback.notifyTask(195, context.getString(R.string.error_invalid));
				}
			} else {
				// i stays -1 when the list is null or has no such group. In that case neither the
				// removal nor the broadcast happens, yet success is still reported.
				int i = -1;
				if (ServiceStub.groupList != null) {
					for (int index = 0; index < ServiceStub.groupList.size(); index++) {
						if (ServiceStub.groupList.get(index).getGroupId().equals(groupId)) {
							i = index;
							break;
						}
					}
				}
				if (i != -1) {
					ServiceStub.groupList.remove(i);
					GroupEventHandler.broadcastGroupChange(context, groupId, false);
				}

				callback.notifyTask(0, null);	
				context.getContentResolver().delete(GroupPadContract.CONTENT_URI,"title=?",new String[]{groupId});
			}
		} catch (Exception e) {
			Logger.e("IMWrap", "ERROR in GrpCreat", e);
			try {
				callback.notifyTask(195, context.getString(R.string.error_invalid));
			} catch (Exception e1) {
			}
		}
	}
}
