/*
 * Sends a group video request with the task's duration and file name on the executor, then reports
 * the result to the group event handler.
 */
package com.velbetro.sayhi;

import app.request.JsonRequest;
import app.group.request.GroupSendVideoRequest;

class GroupSendRunnable implements Runnable {

    final GroupSendTask task;

    GroupSendRunnable(GroupSendTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        JsonRequest req = new GroupSendVideoRequest(ServiceStub.hiNo, task.groupId, task.duration,
                task.fileName);
        // task.userId goes into the argument that the other group runnables fill with message
        // text.
        task.stub.groupEventHandler.handleSendResult(req.execute(),
                task.groupId, ServiceStub.hiNo, task.timestamp,
                task.userId, task.callback, req);

    }
}
