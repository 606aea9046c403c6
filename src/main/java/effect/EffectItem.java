package effect;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import com.velbetro.sayhi.AppConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;

import media.ArEffect;

import org.json.JSONObject;
import org.webrtc.AHASurfaceViewRenderer;

/**
 * One video effect of a call: type 0 a shader (by name), 1 a frame picture drawn over the video,
 * 2 a picture shown to the peer once. A list of them is a JSON object keyed by type, each item
 * {"t": type, "n": name, "u": picture address}.
 */
public final class EffectItem {

    /** Told when a frame picture that had to be fetched first is ready. */
    public interface Callback {
        void onReady();
    }

    private final int type;
    public final String name;
    public final String url;

    public EffectItem(int type, String name, String url) {
        this.type = type;
        this.name = name;
        this.url = url;
    }

    public int getType() {
        return type;
    }

    /** The shader of a type 0 item; null for none. */
    public ArEffect getShader() {
        return name == null || name.length() == 0 ? null : new ArEffect(name);
    }

    public JSONObject toJson() {
        final JSONObject o = new JSONObject();
        try {
            o.put("t", type);
            o.put("n", name == null ? "" : name);
            o.put("u", url == null ? "" : url);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return o;
    }

    /** The event telling the peer about this item: {"e":"aha","k":"effect","gt":{type: item}}. */
    public EffectMessage toMessage() {
        final JSONObject msg = new JSONObject();
        try {
            msg.put("e", "aha");
            msg.put("k", "effect");
            msg.put("gt", new JSONObject().put(String.valueOf(type), toJson()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return EffectMessage.create(msg);
    }

    /** The items of a list; entries that aren't items are skipped. */
    public static ArrayList<EffectItem> parseList(Activity activity, JSONObject list) {
        final ArrayList<EffectItem> items = new ArrayList<>();
        if (list == null) {
            return items;
        }
        for (Iterator<String> it = list.keys(); it.hasNext(); ) {
            final JSONObject o = list.optJSONObject(it.next());
            if (o != null && o.has("t")) {
                items.add(new EffectItem(o.optInt("t"), o.optString("n"), o.optString("u")));
            }
        }
        return items;
    }

    /** Fetches the picture into the cache if it isn't there yet. */
    public void prefetch(Activity activity) {
        final File f = cacheFile(activity);
        if (!f.exists()) {
            fetch(activity, f, null);
        }
    }

    private File cacheFile(Activity activity) {
        return new File(activity.getCacheDir(), "effect_" + Integer.toHexString(url.hashCode()));
    }

    /**
     * Draws this item's frame picture over the renderer's video. A picture not fetched yet is
     * fetched (to the cache folder) off the main thread; the callback is told when it is there.
     */
    public void apply(final Activity activity, final AHASurfaceViewRenderer renderer, final Callback callback) {
        if (renderer == null || url == null || url.length() == 0) {
            return;
        }
        final File f = cacheFile(activity);
        if (f.exists()) {
            final Bitmap b = BitmapFactory.decodeFile(f.getPath());
            renderer.updateFrameDrawable(b == null ? null : new BitmapDrawable(activity.getResources(), b));
            return;
        }
        fetch(activity, f, callback);
    }

    private void fetch(final Activity activity, final File f, final Callback callback) {
        new Thread(() -> {
            File tmp = null;
            try {
                tmp = File.createTempFile(f.getName(), ".part", f.getParentFile());
                final HttpURLConnection c = (HttpURLConnection) new URL(AppConfig.server(url)).openConnection();
                try (InputStream in = c.getInputStream(); FileOutputStream out = new FileOutputStream(tmp)) {
                    final byte[] buf = new byte[8192];
                    int n;
                    while ((n = in.read(buf)) > 0) {
                        out.write(buf, 0, n);
                    }
                }
                if (!tmp.renameTo(f)) {
                    throw new IOException("could not move " + tmp + " to " + f);
                }
                if (callback != null) {
                    activity.runOnUiThread(callback::onReady);
                }
            } catch (Exception e) {
                if (tmp != null) {
                    tmp.delete();
                }
                e.printStackTrace();
            }
        }).start();
    }
}
