/*
 * Posted to the UI thread by LikeListener to redraw the like icon for its photo.
 */
package com.velbetro.sayhi.profile;

class LikeRefreshTask implements Runnable {
    final LikeListener listener;

    LikeRefreshTask(LikeListener listener) {
        super();
        this.listener = listener;
    }

    @Override
    public void run() {
        this.listener.activity.updateLikeIcon(this.listener.photoId);
    }
}
