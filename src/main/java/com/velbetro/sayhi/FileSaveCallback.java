package com.velbetro.sayhi;

import android.app.Activity;
import android.widget.Toast;

/** Tells the video capture screen's user that the clip was saved (code 0). */
class FileSaveCallback extends ITaskCallback.Stub {
    private final VideoCaptureApi21Activity.VideoCaptureFragment fragment;
    private final int action;

    FileSaveCallback(VideoCaptureApi21Activity.VideoCaptureFragment fragment, int action) {
        this.fragment = fragment;
        this.action = action;
    }

    @Override
    public void notifyTask(final int code, String message) {
        final Activity activity = fragment.getActivity();
        if (activity == null || code != 0) {
            return;
        }
        activity.runOnUiThread(() -> Toast.makeText(activity, R.string.saved_to_local, Toast.LENGTH_SHORT).show());
    }
}
