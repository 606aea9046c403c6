package com.velbetro.sayhi.chatroom;

/** Shows how much of the video is downloaded (result, a Float fraction). */
final class StatusRunnable implements Runnable {
    private final ShowViewActivity activity;
    private final Object result;

    StatusRunnable(int kind, ShowViewActivity activity, Object result) {
        this.activity = activity;
        this.result = result;
    }

    @Override
    public void run() {
        ShowViewActivity.updateBufferProgress(activity, result);
    }
}
