package com.melrabex.chatroulette.structs;

import android.app.Activity;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.velbetro.sayhi.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A show contest as the contest list sends it and the contest screens receive it ("chrl.dt"
 * holds its JSON): id, title, description and banner picture.
 */
public class Contest {

    public final String id;
    public final String title;
    public final String description;
    public final String banner;

    private Contest(String id, String title, String description, String banner) {
        this.id = id;
        this.title = title;
        this.description = description;
        this.banner = banner;
    }

    /** Keys "_id", "t", "des" and "bn"; null when the text is not a contest. */
    public static Contest parse(String json) {
        try {
            final JSONObject o = new JSONObject(json);
            return new Contest(o.getString("_id"), o.optString("t", ""), o.optString("des", ""),
                    o.optString("bn", ""));
        } catch (JSONException | NullPointerException e) {
            return null;
        }
    }

    /** The contest as "chrl.dt" carries it to the contest screens (parse reads it back). */
    public String toJson() {
        try {
            return new JSONObject().put("_id", id).put("t", title).put("des", description).put("bn", banner).toString();
        } catch (JSONException e) {
            return "{}";
        }
    }

    /** Shows the banner in the view; centerCrop fills it, otherwise the whole banner fits. */
    public void loadBanner(Activity activity, ImageView view, boolean centerCrop) {
        if (banner.length() == 0) {
            view.setImageResource(R.drawable.zgroup_img_default);
            return;
        }
        if (centerCrop) {
            Glide.with(activity).load(banner).centerCrop().into(view);
        } else {
            Glide.with(activity).load(banner).fitCenter().into(view);
        }
    }
}
