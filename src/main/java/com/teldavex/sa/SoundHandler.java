package com.teldavex.sa;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

/**
 * The screen's messages from the resource download: 0 the files are there (set up the views),
 * 1 the download failed (close), 2 progress in percent (arg1).
 */
final class SoundHandler extends Handler {

    static final int LOADED = 0, FAILED = 1, PROGRESS = 2;
    private final SoundAnimationActivity activity;

    SoundHandler(SoundAnimationActivity activity) {
        super(Looper.getMainLooper());
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        if (activity.isFinishing()) return;
        switch (msg.what) {
            case LOADED:
                SoundAnimationActivity.initViews(activity);
                SoundAnimationActivity.setResourceLoaded(activity);
                break;
            case FAILED:
                Toast.makeText(activity, com.velbetro.sayhi.R.string.error_try_later, Toast.LENGTH_LONG).show();
                activity.finish();
                break;
            case PROGRESS:
                activity.progressDialog.setProgress(msg.arg1);
                break;
            default:
        }
    }
}
