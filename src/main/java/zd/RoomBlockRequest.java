package zd;

import android.content.Context;

import callback.ResultCallback;

/** Follows or unfollows a room (see roomapi.RoomBlockRequest). */
public final class RoomBlockRequest {
    private RoomBlockRequest() {
    }

    public static void send(Context context, String roomKey, boolean follow, ResultCallback cb) {
        roomapi.RoomBlockRequest.send(context, roomKey, follow, cb);
    }
}
