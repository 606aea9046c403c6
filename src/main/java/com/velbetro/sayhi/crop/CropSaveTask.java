package com.velbetro.sayhi.crop;

import android.app.ProgressDialog;
import android.os.Handler;

/**
 * The crop screen's background job behind its "please wait" dialog: it finds the crop rectangle
 * (faces when detection is on, else a centred square), then closes the dialog on the UI thread.
 */
final class CropSaveTask implements Runnable {
    private final CropImageActivity activity;
    private final CropProgressListener listener;
    private final ProgressDialog dialog;
    private final Handler handler;

    CropSaveTask(CropImageActivity activity, CropProgressListener listener, ProgressDialog dialog, Handler handler) {
        this.activity = activity;
        this.listener = listener;
        this.dialog = dialog;
        this.handler = handler;
        listener.dialog = dialog;
        activity.addLifeCycleListener(listener);
    }

    @Override
    public void run() {
        try {
            activity.faceDetectTask.run();
        } catch (Throwable e) {
            // no face detector on this device: the default rectangle is used
            activity.detectFaces = false;
            activity.faceDetectTask.run();
        } finally {
            handler.post(() -> {
                activity.removeLifeCycleListener(listener);
                if (dialog.getWindow() != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            });
        }
    }
}
