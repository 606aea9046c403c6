/*
 * Captures the arguments for one group picture send and queues a GroupMessageRunnable on the
 * static executor when executed. Because the fields are final, the runnable reads the values fixed
 * at construction.
 */
package com.velbetro.sayhi;

import app.ui.widget.Executable;

class GroupMessageTask implements Executable {
    final String groupId;
    final String userId;
    final String text;
    final long timestamp;
    final ITaskCallbackGroupMsg callback;
    final ServiceStub stub;

    GroupMessageTask(ServiceStub stub,String groupId, String userId, long timestamp, String text,
                     ITaskCallbackGroupMsg callback) {
        this.stub = stub;
        this.groupId = groupId;
        this.userId = userId;
        // text is not part of the picture request; it only goes to handleSendResult along with the
        // result.
        this.text = text;
        this.timestamp = timestamp;
        this.callback = callback;
    }

    @Override
    public void execute() {
        ServiceStub.executor.execute(new GroupMessageRunnable(this));
    }
}
