package zd;

import android.content.Context;

import callback.ResultCallback;
import roomapi.RoomApi;

/** An action on a room sent to the site (type 7: report); the callback gets the code. */
public final class RoomActionRequest {
    private RoomActionRequest() {
    }

    public static void send(Context context, String roomKey, String target, int type, String text, String extra,
            ResultCallback cb) {
        RoomApi.async(cb, false, "act", "k", roomKey, "u", target, "t", type, "x", text, "e", extra);
    }
}
