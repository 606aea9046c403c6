package zd;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import callback.ResultCallback;
import roomapi.RoomApi;

/**
 * One page of the room list: the reply ("r", the rooms in "d", and in "gt" the next page's offset or -1
 * after the last) and the cursor to ask for the page after it.
 */
public final class RoomListResponse {
    public final JSONObject response;

    private RoomListResponse(JSONObject response) {
        this.response = response;
    }

    /** The cursor for the next page: its offset. */
    public long[] getLastSeenIds() {
        return new long[]{response.optLong("gt", -1)};
    }

    /** Fetches the page after the cursor (null: the first) and hands the code and the page to the callback. */
    public static void fetch(String myId, String language, long[] lastSeen, ResultCallback cb) {
        if (lastSeen != null && lastSeen.length > 0 && lastSeen[0] < 0) {
            final Map<String, Object> last = new HashMap<>();
            last.put("r", 0);
            last.put("d", new JSONArray());
            last.put("gt", -1);
            cb.onUpdate(0, new RoomListResponse(new JSONObject(last)));
            return;
        }
        final long from = lastSeen == null || lastSeen.length == 0 ? 0 : Math.max(0, lastSeen[0]);
        final JSONObject reply = RoomApi.call("list", "h", myId, "lg", language, "p", from);
        final int code = reply.optInt("r", 888);
        cb.onUpdate(code, code == 0 ? new RoomListResponse(reply) : null);
    }
}
