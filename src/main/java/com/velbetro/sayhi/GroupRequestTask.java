/*
 * Carries a group text message's group id, text, timestamp and callback, and on execute hands a
 * GroupRequestRunnable to the static executor. Unlike the other group tasks, it has no user id.
 */
package com.velbetro.sayhi;

import app.ui.widget.Executable;

class GroupRequestTask implements Executable {
    final String groupId, text;
    final long timestamp;
    final ITaskCallbackGroupMsg callback;
    final ServiceStub stub;

    GroupRequestTask(ServiceStub stub, String groupId, String text, long timestamp, ITaskCallbackGroupMsg callback) {
        this.stub = stub;
        this.groupId = groupId;
        this.text = text;
        this.timestamp = timestamp;
        this.callback = callback;
    }

    @Override
    public void execute() {
        ServiceStub.executor.execute(new GroupRequestRunnable(this));
    }
}
