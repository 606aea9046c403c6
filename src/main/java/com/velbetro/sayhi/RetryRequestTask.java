/*
 * Holds the arguments of one sendVideoClipInThread call and queues a RetryRequestRunnable on the
 * static executor when executed.
 */
package com.velbetro.sayhi;

import app.ui.widget.Executable;

class RetryRequestTask implements Executable {
    final String userId;
    final int duration;
    final boolean isProfilePic;
    final boolean isNotifyMsg;
    final long timestamp;
    final boolean isPrivateMsg;
    final ITaskCallback callback;
    final ServiceStub stub;
    final String fileName;

    /**
     * Arguments are matched by position: fromEnd becomes duration, path becomes fileName, b1
     * isProfilePic, b2 isNotifyMsg, ts timestamp and b3 isPrivateMsg, so callers must pass the
     * three booleans in this order.
     */
    RetryRequestTask(ServiceStub stub, String id, int fromEnd, String path, boolean b1,
                     boolean b2, long ts, boolean b3, ITaskCallback cb) {
        this.stub = stub;
        userId = id;
        duration = fromEnd;
        fileName = path;
        isProfilePic = b1;
        isNotifyMsg = b2;
        timestamp = ts;
        isPrivateMsg = b3;
        callback = cb;
    }

    @Override
    public void execute() {
        ServiceStub.executor.execute(new RetryRequestRunnable(this));
    }
}
