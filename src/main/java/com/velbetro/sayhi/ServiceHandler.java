/*
 * Handles service messages for a ServiceStub held through a weak reference, so queued messages do
 * not keep the stub alive. Once the stub is collected, messages are dropped.
 */
package com.velbetro.sayhi;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

class ServiceHandler extends Handler {

    private final WeakReference<ServiceStub> stubRef;

    public ServiceHandler(ServiceStub stub) {
        this.stubRef = new WeakReference<>(stub);
    }

    @Override
    public void handleMessage(Message msg) {
        final ServiceStub s = stubRef.get();
        if (s == null) {
            return;
        }

        switch (msg.what) {
            case 1:
                // Message 1 runs the connection check on the shared executor rather than on this
                // handler's thread.
                ServiceStub.executor.execute(new CheckConnectionTask(this, s));
                break;
            case 2:
                // Message 2 resets the status code, drops the pending tasks and broadcasts event 2
                // on "chrl.arr", limited to this app's package.
                s.statusCode = ServiceStub.unsetValue;
                ServiceStub.pendingTasks.clear();
                Intent eventIntent = new Intent("chrl.arr");
                eventIntent.putExtra("chrl.dt2", 2);
                eventIntent.setPackage("com.velbetro.sayhi");
                s.context.sendBroadcast(eventIntent);
                break;
        }
    }
}
