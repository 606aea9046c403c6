package image;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.LruCache;
import android.widget.ImageView;

import com.velbetro.sayhi.AppConfig;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads the avatars the call and match screens show: from memory when loaded before, else fetched
 * (the address through AppConfig.server) off the main thread and handed to the callback on it.
 */
public final class MatchInfo {

    /** Told the loaded picture, on the main thread. */
    public interface Callback {
        void onLoaded(Bitmap bitmap);
    }

    private static final LruCache<String, Bitmap> CACHE = new LruCache<>(32);
    private static final ExecutorService LOADER = Executors.newSingleThreadExecutor();

    private MatchInfo() {
    }

    /** Nothing is loaded for an empty address or one that isn't http(s). */
    public static void loadAvatar(final Activity activity, ImageView iv, final String url, int kind,
                                  final Callback callback, boolean round) {
        if (url == null || !url.startsWith("http")) {
            return;
        }
        final Bitmap cached = CACHE.get(url);
        if (cached != null) {
            callback.onLoaded(cached);
            return;
        }
        LOADER.execute(() -> {
            try {
                final HttpURLConnection c = (HttpURLConnection) new URL(AppConfig.server(url)).openConnection();
                c.setConnectTimeout(10000);
                c.setReadTimeout(10000);
                final Bitmap b;
                try (InputStream in = c.getInputStream()) {
                    b = BitmapFactory.decodeStream(in);
                }
                if (b != null) {
                    CACHE.put(url, b);
                    activity.runOnUiThread(() -> callback.onLoaded(b));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }
}
