/*
 * On the executor thread, passes every field of its RetryRequestTask, including the stub and
 * callback, to the static sendVideoClipInThread.
 */
package com.velbetro.sayhi;

class RetryRequestRunnable implements Runnable {
    final RetryRequestTask task;

    RetryRequestRunnable(RetryRequestTask task) {
        this.task = task;
    }

    @Override
    public void run() {

        ServiceStub.sendVideoClipInThread(task.stub, task.userId, task.duration, task.fileName,
                task.isProfilePic, task.isNotifyMsg, task.timestamp,
                task.isPrivateMsg, task.callback);
    }
}
