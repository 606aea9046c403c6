package model;

import org.json.JSONObject;

/**
 * A comment on a show as the server lists it: id "_id", text "d", author "h" (empty for the show's
 * author), likes "lc", time "ts", avatar "av", the comment it replies to "y".
 */
public class ShowComment {

    public final String id;
    public final String content;
    public final String authorId;
    public int likeCount;
    public final long time;
    public String avatar;
    public final String replyToId;

    public ShowComment(String id, String content, String authorId, int likeCount, long time, String avatar,
                       String replyToId) {
        this.id = id;
        this.content = content;
        this.authorId = authorId;
        this.likeCount = likeCount;
        this.time = time;
        this.avatar = avatar;
        this.replyToId = replyToId;
    }

    /** The comment as a reply entry gives it. */
    public static ShowComment fromJson(JSONObject json) {
        return new ShowComment(json.optString("_id"), json.optString("d"), json.optString("h"), json.optInt("lc"),
                json.optLong("ts"), json.optString("av"), json.optString("y", null));
    }

    // One comment is one id: pages that overlap don't list it twice.
    @Override
    public boolean equals(Object o) {
        return o instanceof ShowComment && id != null && id.equals(((ShowComment) o).id);
    }

    @Override
    public int hashCode() {
        return id == null ? 0 : id.hashCode();
    }
}
