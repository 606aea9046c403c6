package roomapi;

import android.content.Context;

import callback.ResultCallback;

/** Follows (true) or unfollows a room; the callback gets the site's code (122: too many followed). */
public final class RoomBlockRequest {
    private RoomBlockRequest() {
    }

    public static void send(Context context, String roomKey, boolean follow, ResultCallback cb) {
        RoomApi.async(cb, false, "follow", "k", roomKey, "f", follow ? 1 : 0);
    }
}
