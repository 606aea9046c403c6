package wd;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A message on the board as the server lists it: id "poid", author "h", name "n", avatar key "img",
 * gender "g", birthday "b", title "ttl", text "ctt", picture "ph", replies "rly", posted "ts", last
 * reply "lry", place "lc" (longitude, latitude), board "t", tag "tag", status "st".
 */
public class Message2 {

    public final String authorId;
    public final String userName;
    public final String avatar;
    public final int gender;
    public final long birthday;
    public String title;
    public String content;
    public String picture;
    public final String id;
    public int replyCount;
    public final long posted;
    public final long lastReply;
    /** Longitude first, latitude second. */
    public final float[] location;
    public final int type;
    public final boolean hasTag;
    public final String tag;
    public int status;

    public Message2(String authorId, String userName, String avatar, int gender, long birthday, String title,
                    String content, String picture, String id, int replyCount, long posted, long lastReply,
                    float[] location, int type, boolean hasTag, String tag) {
        this.authorId = authorId;
        this.userName = userName;
        this.avatar = avatar;
        this.gender = gender;
        this.birthday = birthday;
        this.title = title;
        this.content = content;
        this.picture = picture;
        this.id = id;
        this.replyCount = replyCount;
        this.posted = posted;
        this.lastReply = lastReply;
        this.location = location;
        this.type = type;
        this.hasTag = hasTag;
        this.tag = tag;
    }

    /** When the message was posted (ms). */
    public long getTime() {
        return posted;
    }

    public static Message2 fromJson(JSONObject jo) throws Exception {
        float[] lc = new float[2];
        JSONArray a = jo.optJSONArray("lc");
        if (a != null && a.length() == 2) {
            lc[0] = (float) a.getDouble(0);
            lc[1] = (float) a.getDouble(1);
        }
        Message2 m = new Message2(jo.getString("h"), jo.optString("n"), jo.optString("img", null), jo.optInt("g"),
                jo.optLong("b", -1), jo.optString("ttl"), jo.optString("ctt"), jo.optString("ph", null),
                jo.getString("poid"), jo.optInt("rly"), jo.optLong("ts"), jo.optLong("lry"), lc, jo.optInt("t"),
                jo.has("tag"), jo.optString("tag"));
        m.status = jo.optInt("st");
        return m;
    }
}
