package com.velbetro.sayhi.profile;

/**
 * Likes one photo on the server, off the UI thread.
 */
public final class LikeRunnable implements Runnable {

    private final PhotoViewActivity activity;
    private final String photoUrl;
    private final String effectiveUrl;
    private final int position;

    public LikeRunnable(PhotoViewActivity activity, String photoUrl, String effectiveUrl, int position) {
        this.activity = activity;
        this.photoUrl = photoUrl;
        this.effectiveUrl = effectiveUrl;
        this.position = position;
    }

    @Override
    public void run() {
        PhotoViewActivity.performLike(activity, photoUrl, effectiveUrl, position);
    }
}
