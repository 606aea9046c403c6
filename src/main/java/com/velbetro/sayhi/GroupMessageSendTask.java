/*
 * Holds the arguments for one group recorder send. On execute it queues a GroupMessageSendRunnable
 * on the shared static executor, so execute returns at once and the network call runs later on
 * that executor.
 */
package com.velbetro.sayhi;

import app.ui.widget.Executable;

class GroupMessageSendTask implements Executable {
    final String groupId;
    final String userId;
    final String text;
    final long timestamp;
    final int duration;
    final ITaskCallbackGroupMsg callback;
    final ServiceStub stub;

    GroupMessageSendTask(ServiceStub stub,String groupId, String userId, int recorderLen, long timestamp, String text,
                         ITaskCallbackGroupMsg callback) {
        this.stub = stub;
        this.groupId = groupId;
        this.userId = userId;
        // recorderLen is stored as duration and goes into the recorder request; text only reaches
        // the result handler.
        duration = recorderLen;
        this.text = text;
        this.timestamp = timestamp;
        this.callback = callback;
    }

    @Override
    public void execute() {
        ServiceStub.executor.execute(new GroupMessageSendRunnable(this));
    }
}
