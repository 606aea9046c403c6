/*
 * Captures one direct message for PendingRequestRunnable and queues it on the static executor on
 * execute; msg, savetoPrefs and fw are stored as text, saveTimestamp and filterWords.
 */
package com.velbetro.sayhi;

import app.ui.widget.Executable;

class PendingRequestTask implements Executable {

    final String userId;
    final String text;
    final long timestamp;
    final boolean saveTimestamp;
    final boolean filterWords;
    final ServiceStub stub;

    PendingRequestTask(ServiceStub stub, String userId, String msg, long timestamp,
            boolean savetoPrefs, boolean fw) {
        this.stub = stub;
        this.userId = userId;
        text = msg;
        this.timestamp = timestamp;
        saveTimestamp = savetoPrefs;
        this.filterWords = fw;
    }

    @Override
    public void execute() {
        ServiceStub.executor.execute(new PendingRequestRunnable(this));
    }

}
