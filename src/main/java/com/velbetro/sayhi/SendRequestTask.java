/*
 * Captures the arguments of one sendPointsRequest call and, on execute, queues a
 * SendRequestRunnable on the static executor, so the caller never waits for the request.
 */
package com.velbetro.sayhi;

import app.ui.widget.Executable;

class SendRequestTask implements Executable {

    final String userId;
    final String text;
    final long timestamp;
    final boolean gzip;
    final boolean saveToPrefs;
    final boolean specialWord;
    final int requestType;
    final ServiceStub stub;
    final ITaskCallback callback;


    /**
     * msg, savetoPrefs and cb are stored as text, saveToPrefs and callback, and the runnable
     * passes them on unchanged.
     */
    SendRequestTask(ServiceStub stub,int requestType, String userId, long timestamp, String msg,
                    boolean savetoPrefs, boolean specialWord, boolean gzip, ITaskCallback cb) {
        this.stub = stub;
        this.requestType=requestType;
        this.userId = userId;
        text = msg;
        this.timestamp = timestamp;
        saveToPrefs = savetoPrefs;
        this.specialWord = specialWord;
        this.gzip = gzip;
        callback = cb;
    }

    @Override
    public void execute() {
        ServiceStub.executor.execute(new SendRequestRunnable(this));
    }

}
