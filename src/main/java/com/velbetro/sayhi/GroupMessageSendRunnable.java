/*
 * Executor-side half of GroupMessageSendTask: it builds a group recorder request with the task's
 * duration, executes it and passes the result to the group event handler. Unlike
 * GroupMessageRunnable, it catches no exceptions.
 */
package com.velbetro.sayhi;

import app.request.JsonRequest;
import app.group.request.GroupSendRecorderRequest;

class GroupMessageSendRunnable implements Runnable {

    final GroupMessageSendTask task;

    GroupMessageSendRunnable(GroupMessageSendTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        JsonRequest req = new GroupSendRecorderRequest(ServiceStub.hiNo, task.groupId, task.userId, task.duration);
        task.stub.groupEventHandler.handleSendResult(req.execute(), task.groupId, ServiceStub.hiNo,
                task.timestamp, task.text, task.callback, req);
    }
}
