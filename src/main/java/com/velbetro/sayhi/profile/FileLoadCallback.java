/*
 * Receives a background task's completion over the ITaskCallback binder interface and posts the
 * file it was built with to the given LiveData, but only when the result code is 0.
 */
package com.velbetro.sayhi.profile;

import android.os.RemoteException;

import androidx.lifecycle.MutableLiveData;

import com.velbetro.sayhi.ITaskCallback;

import java.io.File;

final class FileLoadCallback extends ITaskCallback.Stub {
    final MutableLiveData<File> liveData;
    final File file;

    FileLoadCallback(MutableLiveData<File> result, File file) {
        this.liveData = result;
        this.file = file;
    }

    @Override
    public void notifyTask(int downloadResult, String path) throws RemoteException {
        if (downloadResult == 0) {
            liveData.postValue(file);
        }
    }
}
