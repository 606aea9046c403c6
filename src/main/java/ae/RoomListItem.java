package ae;

import android.content.Context;
import android.text.format.DateUtils;

import com.velbetro.sayhi.AppConfig;

import org.json.JSONObject;

/** One row of the room lists, read from the site's room object; two items are equal when their keys are. */
public class RoomListItem {
    public final String roomKey;
    public String title, description, avatarUrl;
    public int level, count, lockState;
    public long time;

    public RoomListItem(Context context, JSONObject o) {
        roomKey = o.optString("k");
        title = o.optString("n");
        description = o.optString("d");
        level = o.optInt("lv");
        count = o.optInt("c");
        lockState = o.optInt("lk");
        time = o.optLong("t");
        avatarUrl = avatarUrl(o.optString("a"));
    }

    /** The room avatar's address (uploads are served back under their name), "" for none. */
    public static String avatarUrl(String name) {
        return name == null || name.length() == 0 ? "" : AppConfig.siteUrl + "c/avatar/" + name;
    }

    /** How long the room has been open, e.g. "5 minutes ago"; the own room counts from its creation too. */
    public static String formatStatus(Context context, long time, boolean self) {
        final CharSequence ago = time <= 0 ? "" : DateUtils.getRelativeTimeSpanString(time,
                System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS);
        return ago.toString();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof RoomListItem && ((RoomListItem) o).roomKey.equals(roomKey);
    }

    @Override
    public int hashCode() {
        return roomKey.hashCode();
    }
}
