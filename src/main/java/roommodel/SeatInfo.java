package roommodel;

import org.json.JSONObject;

/**
 * One seat of a room: its holder's id ("" when empty), whether it is closed and the holder muted. The module
 * names users as it names their rooms: "s_" and the hi number.
 */
public class SeatInfo {
    private final String userId;
    private final boolean closed, muted;

    public SeatInfo(JSONObject o) {
        final String u = o.optString("u");
        userId = u.isEmpty() ? "" : "s_" + u;
        closed = o.optBoolean("c");
        muted = o.optBoolean("m");
    }

    public String getUserId() {
        return userId;
    }

    public boolean isClosed() {
        return closed;
    }

    public boolean isMuted() {
        return muted;
    }

    public boolean isEmpty() {
        return userId.isEmpty();
    }
}
