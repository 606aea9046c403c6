/*
 * Runs on the executor thread to send a group picture request for a GroupMessageTask, then hands
 * the raw result and the request to the stub's group event handler. If anything throws, the task's
 * callback gets code 159 instead.
 */
package com.velbetro.sayhi;

import app.request.JsonRequest;
import app.group.request.GroupSendPicRequest;

class GroupMessageRunnable implements Runnable {

    final GroupMessageTask task;

    GroupMessageRunnable(GroupMessageTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        try {
            JsonRequest req = new GroupSendPicRequest(ServiceStub.hiNo, task.groupId, task.userId);
            task.stub.groupEventHandler.handleSendResult(req.execute(), task
                    .groupId, ServiceStub.hiNo, task.timestamp, task.text,
                    task.callback, req);

        } catch (Exception e) {
            // A failure while reporting the error is caught too, so nothing escapes to the
            // executor thread.
            try {
                task.callback.onGroupMessage(159, task.stub.context.getString(R.string.error_invalid),null);
            } catch (Exception e1) {
            }
        }
    }
}
