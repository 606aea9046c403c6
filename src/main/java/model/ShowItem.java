package model;

import android.app.Activity;
import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;

import com.melrabex.chatroulette.request.chatroom.ShowActionRequest;
import com.velbetro.sayhi.AppConfig;
import com.velbetro.sayhi.chatroom.ShowWrap;

import org.json.JSONObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import callback.ResultCallback;

/**
 * One show (a short video) as the server lists it: key "k", title "t", author "h", state "st",
 * tip count "tc", created "ts", size "w" x "hg", tips off "td"; comments on "ce", plays "pc", author's
 * avatar "av", price "p" (0 is free), likes "lc", anonymous "an"; it is mine when "h" is my account.
 */
public class ShowItem {

    public String thumbKey;
    public String title;
    public String authorId;
    public int state;
    public int tipCount;
    public long createTime;
    public int width;
    public int height;
    /** The author turned tips off ("td" 1). */
    public boolean tipDisabled;
    public boolean commentEnabled = true;
    public long playCount;
    public String avatar;
    public boolean isOwner;
    private int price;
    private int likeCount;
    private boolean anonymous;

    /** The video path each show's viewer may play ("d" of the access check), "" while it is locked. */
    public static final Map<String, String> ACCESS_TOKENS = new ConcurrentHashMap<>();
    /** Whether this account likes a show, as the server last told it or this device last set it. */
    public static final Map<String, Boolean> INFO_CACHE = new ConcurrentHashMap<>();

    /** The show as a reply entry gives it. */
    public static ShowItem fromJson(JSONObject json) throws Exception {
        final ShowItem item = new ShowItem();
        item.thumbKey = json.getString("k");
        item.title = json.optString("t");
        item.authorId = json.optString("h");
        item.state = json.optInt("st");
        item.tipCount = json.optInt("tc");
        item.createTime = json.optLong("ts");
        item.width = json.optInt("w");
        item.height = json.optInt("hg");
        item.tipDisabled = json.optInt("td") == 1;
        item.commentEnabled = json.optInt("ce", 1) == 1;
        item.playCount = json.optLong("pc");
        item.avatar = json.optString("av");
        item.price = json.optInt("p");
        item.likeCount = json.optInt("lc");
        item.anonymous = json.optInt("an") == 1;
        item.isOwner = item.authorId.length() > 0 && item.authorId.equals(com.velbetro.sayhi.ServiceStub.hiNo);
        return item;
    }

    /** 0 is a published show. */
    public int getState() {
        return state;
    }

    public String getAuthorId() {
        return authorId;
    }

    public int getTipCount() {
        return tipCount;
    }

    public int getLikeCount() {
        return likeCount;
    }

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public boolean isFree() {
        return price == 0;
    }

    public boolean isAnonymous() {
        return anonymous;
    }

    /** Likes or unlikes the show on the server and counts it here at once. */
    public void setLiked(Activity activity, boolean liked) {
        likeCount += liked ? 1 : -1;
        INFO_CACHE.put(thumbKey, liked);
        ShowWrap.getInstance(activity).showEdit(activity, thumbKey, liked, (code, data) -> {
        });
        ShowWrap.getInstance(activity).updateLikes(activity, thumbKey, liked, true);
    }

    /** Tells callback (on the UI thread, code 0) whether this account likes the show. */
    public void fetchLikeState(Activity activity, ResultCallback callback) {
        final Boolean known = INFO_CACHE.get(thumbKey);
        if (known != null) {
            callback.onUpdate(0, known);
            return;
        }
        ShowWrap.getInstance(activity).showLikesListRetrieve(activity, (code, data) -> {
            if (code != 0) {
                activity.runOnUiThread(() -> callback.onUpdate(code, null));
                return;
            }
            final java.util.List<String> likes = ShowWrap.getInstance(activity).mShowLikeThumbKeyList;
            final boolean liked = likes != null && likes.contains(thumbKey);
            activity.runOnUiThread(() -> callback.onUpdate(0, liked));
        });
    }

    /**
     * Asks the server whether this account may watch the whole show: callback gets (on the UI thread)
     * 0 and the video path, or 203 while the show is locked.
     */
    public void requestAccess(Activity activity, ResultCallback callback) {
        final String token = ACCESS_TOKENS.get(thumbKey);
        if (token != null && token.length() > 0) {
            callback.onUpdate(0, token);
            return;
        }
        AppConfig.executor.execute(() -> {
            final ShowActionRequest request = new ShowActionRequest(thumbKey, 1);
            final int r = request.getJSONResult();
            final String path = r == 0 ? request.response.optString("d") : null;
            if (r == 0 || r == 203) ACCESS_TOKENS.put(thumbKey, r == 0 ? path : "");
            activity.runOnUiThread(() -> callback.onUpdate(r, path));
        });
    }

    /** Counts a tip just given on this device. */
    public void updateTips() {
        tipCount++;
    }

    /** Loads the thumbnail prefix + thumbKey into view, corners rounded by radius pixels. */
    public static void loadThumbnail(Context context, ImageView view, String thumbKey, String prefix, int radius) {
        Glide.with(context).load(prefix + thumbKey).transform(new RoundedCorners(radius)).into(view);
    }
}
