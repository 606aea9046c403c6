package com.velbetro.sayhi.profile;

/**
 * Loads the likes of the photo owner's pictures off the UI thread.
 */
final class LoadLikeDataRunnable implements Runnable {

    private final PhotoViewActivity activity;

    LoadLikeDataRunnable(PhotoViewActivity activity, int unused) {
        this.activity = activity;
    }

    @Override
    public void run() {
        PhotoViewActivity.loadLikeData(activity);
    }
}
