package wd;

import org.json.JSONObject;

/**
 * A comment on a board message as the server lists it: id "coid", author "h", name "n", avatar key
 * "img", text "ctt", time "ts", and whom it answers: "th" (id) and "tn" (name).
 */
public class Comment {

    public final String id;
    public final String reviewerId;
    public final String reviewerName;
    public final String avatar;
    public final String content;
    public final long time;
    public final String replyToId;
    public final String replyToName;

    public Comment(String id, String reviewerId, String reviewerName, String avatar, String content, long time,
                   String replyToId, String replyToName) {
        this.id = id;
        this.reviewerId = reviewerId;
        this.reviewerName = reviewerName;
        this.avatar = avatar;
        this.content = content;
        this.time = time;
        this.replyToId = replyToId;
        this.replyToName = replyToName;
    }

    public long getTime() {
        return time;
    }

    /** The paging point of the comment lists: its time. */
    public long getSortKey() {
        return time;
    }

    public static Comment fromJson(JSONObject jo) throws Exception {
        return new Comment(jo.getString("coid"), jo.optString("h"), jo.optString("n"), jo.optString("img", null),
                jo.optString("ctt"), jo.optLong("ts"), jo.optString("th"), jo.optString("tn"));
    }
}
