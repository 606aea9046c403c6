/*
 * Executable that passes a success result to a task callback. Execute calls notifyTask with 0 and
 * null, and catches and prints every exception so execute itself does not throw.
 */
package com.velbetro.sayhi;

import app.ui.widget.Executable;

public final class NotifyCallbackC
implements Executable
{

    public final ITaskCallback callback;

    @Override
    public final void execute() {
        ITaskCallback iTaskCallback = this.callback;
        EventNotifier eventNotifier = ServiceStub.notifier;
        try {
            iTaskCallback.notifyTask(0, null);
            return;
        }
        catch (Exception exception) {
            exception.printStackTrace();
            return;
        }
    }

    public NotifyCallbackC(ITaskCallback iTaskCallback) {
        this.callback = iTaskCallback;
    }
}
