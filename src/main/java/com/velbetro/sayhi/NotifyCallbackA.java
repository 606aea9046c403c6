/*
 * Executable that reports success to a task callback. Execute calls notifyTask with code 0 and a
 * null argument, and prints and swallows any exception so the caller never sees one.
 */
package com.velbetro.sayhi;

import app.ui.widget.Executable;

public final class NotifyCallbackA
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

    public NotifyCallbackA(ITaskCallback iTaskCallback) {
        this.callback = iTaskCallback;
    }
}
