package roomcore;

import callback.ResultCallback;
import roomapi.FollowStore;

/** Reads the followed rooms again after an unfollow went through. */
public final class UnfollowCallback implements ResultCallback {
    private final FollowStore.FollowManager followManager;

    public UnfollowCallback(FollowStore.FollowManager followManager) {
        this.followManager = followManager;
    }

    @Override
    public void onUpdate(int code, Object data) {
        if (code == 0) {
            followManager.refresh();
        }
    }
}
