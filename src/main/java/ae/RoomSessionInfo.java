package ae;

import org.json.JSONObject;

/** The user's own room as the site knows it: its key, and the room itself or null when none was created. */
public class RoomSessionInfo {
    public final String roomKey;
    public final OwnRoom ownRoom;

    public RoomSessionInfo(JSONObject reply) {
        roomKey = reply.optString("k");
        final JSONObject o = reply.optJSONObject("o");
        ownRoom = o == null ? null : new OwnRoom(o);
    }

    /** The own room's fields shown on the list screen. */
    public static class OwnRoom {
        public String title, description, avatarUrl;
        public int level, lockState, count;
        public long time;

        OwnRoom(JSONObject o) {
            title = o.optString("n");
            description = o.optString("d");
            level = o.optInt("lv");
            lockState = o.optInt("lk");
            count = o.optInt("c");
            time = o.optLong("t");
            avatarUrl = RoomListItem.avatarUrl(o.optString("a"));
        }
    }
}
