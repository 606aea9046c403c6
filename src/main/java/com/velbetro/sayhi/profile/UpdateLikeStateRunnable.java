package com.velbetro.sayhi.profile;

/**
 * Shows a like change of one page on the UI thread: 1 after an unlike, 2 after a like (both
 * animate the button).
 */
final class UpdateLikeStateRunnable implements Runnable {

    private final PhotoViewActivity activity;
    private final int position;
    private final int action;

    UpdateLikeStateRunnable(PhotoViewActivity activity, int position, int action) {
        this.activity = activity;
        this.position = position;
        this.action = action;
    }

    @Override
    public void run() {
        if (action == 1) {
            PhotoViewActivity.onLikeStateChanged(activity, position);
        } else {
            PhotoViewActivity.updateLikeStateAnimated(activity, position);
        }
    }
}
