/*
 * Sends a group text message on the executor thread. It builds a GroupTextRequest from the stub's
 * context and the task's text, executes it, and passes the result and the request to the group
 * event handler, with no exception handling.
 */
package com.velbetro.sayhi;

import app.request.JsonRequest;
import app.group.request.GroupTextRequest;

class GroupRequestRunnable implements Runnable {

    final GroupRequestTask task;

    GroupRequestRunnable(GroupRequestTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        JsonRequest req = new GroupTextRequest(task.stub.context, ServiceStub.hiNo, task.groupId, 0,
                task.text);
        task.stub.groupEventHandler.handleSendResult(req.execute(), task
                        .groupId, ServiceStub.hiNo, task.timestamp,
                task.text, task.callback, req);

    }
}
