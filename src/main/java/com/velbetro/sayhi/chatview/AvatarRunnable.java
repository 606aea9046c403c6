/*
 * Reloads the avatar into the AvatarCallback's view on the UI thread. It passes a null callback,
 * so no further AvatarCallback is chained, and it swallows any exception.
 */
package com.velbetro.sayhi.chatview;

import com.melrabex.chatroulette.structs.Buddy;
import com.velbetro.sayhi.IMWrap;

class AvatarRunnable implements Runnable {
    final AvatarCallback callback;

    AvatarRunnable(AvatarCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        try {
            Buddy.loadAvatar(callback.activity, IMWrap.getInstance(), callback.view, callback.url, -1, null);
        } catch (Exception ignore) {}
    }
}
