package com.velbetro.sayhi.chatroom;

import android.app.Activity;

/** The video download's states, handed to the show viewer. */
final class DownloadCallback implements common.utils.DownloadManager.Callback {
    private final ShowViewActivity activity;
    private final String url;
    private final Activity context;
    private final String fileName;

    DownloadCallback(ShowViewActivity activity, String url, Activity context, String fileName) {
        this.activity = activity;
        this.url = url;
        this.context = context;
        this.fileName = fileName;
    }

    @Override
    public void onState(int state, Object result) {
        ShowViewActivity.handleMediaError(activity, url, context, fileName, state, result);
    }
}
