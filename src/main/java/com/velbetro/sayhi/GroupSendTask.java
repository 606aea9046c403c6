/*
 * Bundles one group video send (group id, duration, file name, timestamp, user id, callback) and
 * queues a GroupSendRunnable on the static executor when executed.
 */
package com.velbetro.sayhi;

import app.ui.widget.Executable;

class GroupSendTask implements Executable {
    final String groupId;
    final String userId;
    final String fileName;
    final long timestamp;
    final int duration;
    final ITaskCallbackGroupMsg callback;
    final ServiceStub stub;

    /**
     * The parameter order here (duration before fileName, userId after timestamp) differs from the
     * field order, so callers must follow the signature.
     */
    GroupSendTask(ServiceStub stub,
                  String groupId, int duration, String fileName, long timestamp, String userId, ITaskCallbackGroupMsg callback) {
        this.stub = stub;
        this.groupId = groupId;
        this.userId = userId;
        this.fileName = fileName;
        this.duration = duration;
        this.timestamp = timestamp;
        this.callback = callback;
    }

    @Override
    public void execute() {
        ServiceStub.executor.execute(new GroupSendRunnable(this));
    }
}
