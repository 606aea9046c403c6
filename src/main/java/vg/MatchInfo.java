package vg;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.velbetro.sayhi.R;

import org.json.JSONObject;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import pc.DownloadCallback;
import sc.BitmapCache;

/** A brain-battle player as the ranking lists them: id, name, avatar, level (from 0) and stars. */
public class MatchInfo {

    /** The mode a brain-battle match starts in. */
    public static int defaultMode = 0;

    public String userId;
    public String name;
    public String avatar;
    /** 0: no avatar picture (the default one shows), 1: a picture at the avatar URL. */
    public int avatarType;
    public int level;
    public int stars;

    /** A ranking entry ("h" id, "n" name, "img" avatar, "v" level, "st" stars). */
    public static MatchInfo fromJson(JSONObject jo) {
        final MatchInfo m = new MatchInfo();
        m.userId = jo.optString("h");
        m.name = jo.optString("n");
        m.avatar = jo.optString("img", "");
        m.avatarType = m.avatar.length() > 0 ? 1 : 0;
        m.level = jo.optInt("v");
        m.stars = jo.optInt("st");
        return m;
    }

    public String getDisplayName(Activity activity) {
        return name != null && name.length() > 0 ? name : userId;
    }

    /**
     * Shows the avatar: from memory when it was fetched before, else the default picture while it is fetched
     * off the UI thread; the callback is told (on the UI thread) once it is in memory, to show it then.
     */
    public static void displayAvatar(final Activity activity, final ImageView iv, final String avatar, int avatarType,
                                     final DownloadCallback callback, boolean circle) {
        final Bitmap cached = avatarType == 0 ? null : BitmapCache.get(avatar);
        if (cached != null) {
            iv.setImageBitmap(cached);
            return;
        }
        iv.setImageResource(R.drawable.avatar_unknown_default);
        if (avatarType == 0) {
            return;
        }
        com.velbetro.sayhi.AppConfig.executor.execute(() -> {
            try {
                final HttpURLConnection c = (HttpURLConnection) new URL(avatar).openConnection();
                c.setConnectTimeout(10000);
                c.setReadTimeout(10000);
                try (InputStream in = c.getInputStream()) {
                    final Bitmap b = BitmapFactory.decodeStream(in);
                    if (b != null) {
                        BitmapCache.put(avatar, b);
                        activity.runOnUiThread(() -> callback.onUpdate(0, avatar));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }
}
