/*
 * Runs on the UI thread to redraw the group image into the activity's avatar view. It passes a
 * null callback, so no further redraw is chained, and it logs any exception.
 */
package com.velbetro.sayhi.profile;

import app.util.Logger;

class AvatarRedrawTask implements Runnable {

    final AvatarCallback callback;

    AvatarRedrawTask(final AvatarCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        try {
            callback.group.showImage(callback.activity, callback.activity.avatarView, null);
        } catch (Exception e) {
            Logger.error("ProfileGroupAct", e);
        }
    }
}
