/*
 * On the executor thread, forwards the task's request type, user id, timestamp, text, flags and
 * callback to the static sendPointsRequest.
 */
package com.velbetro.sayhi;

class SendRequestRunnable implements Runnable {

    final SendRequestTask task;

    SendRequestRunnable(SendRequestTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        ServiceStub.sendPointsRequest(task.stub, task.requestType,task.userId, task.timestamp, task.text,
                 task.saveToPrefs, task.specialWord,
                task.gzip, task.callback);
    }
}
