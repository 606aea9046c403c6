package roommodel;

import org.json.JSONObject;

/** A voice room's info as the site sends it; announcement carries the room's background code. */
public class RoomInfo {
    public String roomId, roomName, announcement, avatar, description, extraInfo, ownerId;
    public boolean followed;
    public int lockType;

    public RoomInfo(JSONObject o) {
        roomId = o.optString("k");
        roomName = o.optString("n");
        announcement = o.optString("bg");
        avatar = o.optString("a");
        description = o.optString("d");
        extraInfo = o.optString("ef");
        ownerId = o.optString("o");
        followed = o.optBoolean("f");
        lockType = o.optInt("lk");
    }
}
