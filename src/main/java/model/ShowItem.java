package model;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;

import org.json.JSONObject;

/**
 * One show (a short video) as the server lists it: key "k", title "t", author "h", state "st",
 * tip count "tc", created "ts", size "w" x "hg", tips off "td".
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
        return item;
    }

    /** 0 is a published show. */
    public int getState() {
        return state;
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
