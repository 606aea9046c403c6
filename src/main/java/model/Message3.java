package model;

import org.json.JSONObject;

/**
 * A board message in the short lists (my posts, a member's posts, my comments, favourites): id
 * "poid", title "ttl", time "ts", and in the comment list the comment's text "ctt".
 */
public class Message3 {

    public final String id;
    public final String title;
    private final long created;
    public final String content;

    public Message3(String id, String title, long created) {
        this(id, title, created, null);
    }

    public Message3(String id, String title, long created, String content) {
        this.id = id;
        this.title = title;
        this.created = created;
        this.content = content;
    }

    public long getCreated() {
        return created;
    }

    public static Message3 fromJson(JSONObject jo) throws Exception {
        return new Message3(jo.getString("poid"), jo.optString("ttl"), jo.optLong("ts"), jo.optString("ctt", null));
    }
}
