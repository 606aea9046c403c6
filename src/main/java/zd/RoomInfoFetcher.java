package zd;

import android.content.Context;

import org.json.JSONObject;

import ae.RoomSessionInfo;
import callback.ResultCallback;
import roomapi.RoomApi;

/** Reads the user's own room from the site; the callback gets the code and a RoomSessionInfo. */
public final class RoomInfoFetcher {
    private RoomInfoFetcher() {
    }

    public static void fetch(Context context, String roomKey, ResultCallback cb) {
        RoomApi.async((code, data) -> cb.onUpdate(code,
                code == 0 ? new RoomSessionInfo((JSONObject) data) : null), false, "mine", "k", roomKey);
    }
}
