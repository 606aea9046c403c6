package zd;

import android.content.Context;

import roomapi.FollowStore;

/** The followed rooms under the room list's name for them. */
public final class RoomFollowHolder {
    private RoomFollowHolder() {
    }

    /** The one FollowStore.FollowManager of the process. */
    public static final class RoomFollowManager extends FollowStore.FollowManager {
        public RoomFollowManager(Context context) {
            super(context);
        }

        public static RoomFollowManager getInstance(Context context) {
            return (RoomFollowManager) FollowStore.FollowManager.getInstance(context);
        }
    }
}
