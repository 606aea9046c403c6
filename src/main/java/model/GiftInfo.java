package model;

import android.app.Activity;

import org.json.JSONObject;

/** A gift the match partner sent ("d" its picture URL, "n" its name, "c" how many, "a" its points). */
public class GiftInfo {

    public ShareContent content;
    public int count;
    public int amount;

    public static GiftInfo parse(Activity activity, JSONObject jo) {
        final GiftInfo g = new GiftInfo();
        g.content = new ShareContent(com.velbetro.sayhi.AppConfig.server(jo.optString("d")), jo.optString("n"));
        g.count = jo.optInt("c", 1);
        g.amount = jo.optInt("a");
        return g;
    }
}
