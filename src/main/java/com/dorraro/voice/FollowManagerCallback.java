package com.dorraro.voice;

import callback.ResultCallback;
import roomapi.FollowStore;

/** Reads the followed rooms again after a follow change went through. */
final class FollowManagerCallback implements ResultCallback {
    private final FollowStore.FollowManager followManager;

    FollowManagerCallback(FollowStore.FollowManager followManager, int which) {
        this.followManager = followManager;
    }

    @Override
    public void onUpdate(int code, Object data) {
        if (code == 0) {
            followManager.refresh();
        }
    }
}
