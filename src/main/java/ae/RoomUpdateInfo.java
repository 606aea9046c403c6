package ae;

import org.json.JSONObject;

/** A change to one room (its info as the site now has it), handed to the lists that show it. */
public class RoomUpdateInfo {
    public final String roomKey;
    public String title, description;
    public int level, lockState, count;
    public long time;
    public boolean followed;

    public RoomUpdateInfo(JSONObject o) {
        roomKey = o.optString("k");
        title = o.optString("n");
        description = o.optString("d");
        level = o.optInt("lv");
        lockState = o.optInt("lk");
        count = o.optInt("c");
        time = o.optLong("t");
        followed = o.optBoolean("f");
    }
}
