/*
 * On the executor thread, forwards every NotifyTask field, with the stored stub first, to the
 * static sendPicInThread.
 */
package com.velbetro.sayhi;

class NotifyRunnable implements Runnable {
    final NotifyTask task;

    NotifyRunnable(NotifyTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        ServiceStub.sendPicInThread(task.template, task.id, task.ts, task.s,
                task.sendToMe, task.saveToMe, task.gzip);
    }
}
