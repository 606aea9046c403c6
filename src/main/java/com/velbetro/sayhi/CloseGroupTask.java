/*
 * Runs on a background executor and sends the group id and the hashed password as a
 * GroupPasswordRequest. On result 0 it removes that group from the shared ServiceStub.groupList
 * and then notifies the callback; any other code is passed on with an error string.
 */
package com.velbetro.sayhi;

import app.group.request.GroupPasswordRequest;
import app.util.Logger;

class CloseGroupTask implements Runnable {
	final PasswordConfirmListener listener;
	final String groupId;
	final String password_md5;
	final ITaskCallback.Stub callback;

	CloseGroupTask(PasswordConfirmListener listener, String groupId, String password_md5, ITaskCallback.Stub callback) {
		this.listener = listener;
		this.groupId = groupId;
		this.password_md5 = password_md5;
		this.callback = callback;
	}

	public void run() {
		try {

			int requestId = new GroupPasswordRequest(ServiceStub.hiNo, this.groupId,
													this.password_md5)
					.execute();
			if (requestId == 0) {

				// remove the closed group from the cached list
				if (ServiceStub.groupList != null) {
					// Linear search for the first entry whose id matches. If none matches, i ends
					// equal to the size (3 for a three-item list) and becomes -1, so nothing is
					// removed.
					int i = 0;
					while (i < ServiceStub.groupList.size()) {
						if (ServiceStub.groupList.get(i).getGroupId().equals(this.groupId)) {
							break;
						}
						i++;
					}
					if (i >= ServiceStub.groupList.size()) {
						i = -1;
					}
					if (i != -1) {
						ServiceStub.groupList.remove(i);
					}
				}

				this.callback.notifyTask(requestId, null);

			} else {
				this.callback.notifyTask(requestId, listener.closeListener.activity.getString(R.string.error_invalid));
			}
		} catch (Exception e) {
			Logger.error("Crossing", "ERROR in grpClose", e);
			ServiceStub.sendErrorCallback(this.listener.closeListener.activity, this.callback);
		}
	}

}
