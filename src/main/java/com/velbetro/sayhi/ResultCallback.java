package com.velbetro.sayhi;

import android.os.RemoteException;

/**
 * A service task callback written as onResult(code, text): the chat room's content sends report
 * through it.
 */
public abstract class ResultCallback extends ITaskCallback.Stub {

    public abstract void onResult(int code, String text) throws RemoteException;

    @Override
    public final void notifyTask(int code, String text) throws RemoteException {
        onResult(code, text);
    }
}
