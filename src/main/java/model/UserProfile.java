package model;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import app.ui.widget.ObjectCallback;

/**
 * The partner of a match as the server describes it (a buddy item: "h" id, "n" name, "img" avatar, "v" level,
 * "ut" user type, bit 1 VIP).
 */
public class UserProfile {

    public String userId;
    public String avatarUrl;
    private String nickname;
    private int level;
    private long userType;

    /** The profile in a buddy item; null when it has no id. */
    public static UserProfile fromJson(JSONObject jo) {
        if (jo == null || jo.optString("h").length() == 0) {
            return null;
        }
        final UserProfile up = new UserProfile();
        up.userId = jo.optString("h");
        up.nickname = jo.optString("n");
        up.avatarUrl = jo.optString("img", null);
        up.level = jo.optInt("v");
        up.userType = jo.optLong("ut");
        return up;
    }

    public String getNickname() {
        return nickname;
    }

    public int getLevel() {
        return level;
    }

    public boolean isVip() {
        return (userType & 1) != 0;
    }

    /** The nickname, or the id when the partner has none. */
    public String getDisplayName(Activity activity) {
        return nickname != null && nickname.length() > 0 ? nickname : userId;
    }

    /**
     * Fetches the avatar into dir (the file named by the URL) off the UI thread and tells the callback on the UI
     * thread: action 0 with the bitmap, or 1 when it could not be had. The size code and the circle flag are the
     * callers' (the view rounds it itself).
     */
    public static void loadAvatar(final Activity activity, final File dir, final ImageView iv, final String url,
                                  final int size, final ObjectCallback callback, final boolean circle) {
        new Thread(() -> {
            Bitmap bitmap = null;
            try {
                final HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
                c.setConnectTimeout(10000);
                c.setReadTimeout(10000);
                final File f = new File(dir, url);
                if (!f.getCanonicalPath().startsWith(dir.getCanonicalPath() + File.separator)) {
                    throw new IOException("Avatar path outside cache directory");
                }
                f.getParentFile().mkdirs();
                try (InputStream in = c.getInputStream(); FileOutputStream out = new FileOutputStream(f)) {
                    final byte[] buf = new byte[8192];
                    for (int n; (n = in.read(buf)) > 0; ) {
                        out.write(buf, 0, n);
                    }
                }
                bitmap = BitmapFactory.decodeFile(f.getPath());
            } catch (Exception e) {
                e.printStackTrace();
            }
            final Bitmap b = bitmap;
            activity.runOnUiThread(() -> callback.onItem(b == null ? 1 : 0, b));
        }).start();
    }
}
