package model;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.velbetro.sayhi.ImageUrls;

import org.json.JSONObject;

import java.util.Locale;

/**
 * An item that crystals redeem: id, title, cost in crystals, picture and the countries it is valid in.
 */
public class ExchangeItem {
    public final String id;
    public final String imageUrl;
    private final String title;
    private final int cost;
    private final String[] countries;

    public ExchangeItem(JSONObject o) {
        id = o.optString("id");
        title = o.optString("t");
        cost = o.optInt("c");
        imageUrl = o.optString("img");
        final String fl = o.optString("fl");
        countries = fl.isEmpty() ? new String[0] : fl.split(",");
    }

    public String getTitle() {
        return title;
    }

    public int getCost() {
        return cost;
    }

    /** One flag per country the item is valid in; none for an item valid everywhere. */
    public void showFlags(Activity activity, ViewGroup layout) {
        layout.removeAllViews();
        final int size = (int) (20 * activity.getResources().getDisplayMetrics().density);
        for (String c : countries) {
            final ImageView iv = new ImageView(activity);
            layout.addView(iv, new ViewGroup.LayoutParams(size, size));
            Glide.with(activity).load(ImageUrls.flagBaseUrl() + c.toLowerCase(Locale.ROOT) + ".png").into(iv);
        }
    }
}
