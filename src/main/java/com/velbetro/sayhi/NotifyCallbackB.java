/*
 * Executable that signals success to its task callback. Execute calls notifyTask(0, null) and
 * prints any exception instead of propagating it to whoever runs it.
 */
package com.velbetro.sayhi;

import app.ui.widget.Executable;

public final class NotifyCallbackB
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

    public NotifyCallbackB(ITaskCallback iTaskCallback) {
        this.callback = iTaskCallback;
    }
}
