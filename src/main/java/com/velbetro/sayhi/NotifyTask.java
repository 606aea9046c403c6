/*
 * Stores the arguments for one sendPicInThread call and, on execute, posts a NotifyRunnable to the
 * static executor so the call runs off the caller's thread.
 */
package com.velbetro.sayhi;

import app.ui.widget.Executable;

class NotifyTask implements Executable {
    final String id;
    final long ts;
    final String s;
    final boolean sendToMe;
    final boolean saveToMe;
    final boolean gzip;
    final ServiceStub template;

    NotifyTask(ServiceStub notifyStub, String id, long ts, String s, boolean sendToMe,
               boolean saveToMe, boolean gzip) {
        // The constructor's notifyStub is kept as template, and that is what the runnable passes
        // on.
        this.template = notifyStub;
        this.id = id;
        this.ts = ts;
        this.s = s;
        this.sendToMe = sendToMe;
        this.saveToMe = saveToMe;
        this.gzip = gzip;
    }

    @Override
    public void execute() {
        ServiceStub.executor.execute(new NotifyRunnable(this));
    }
}
