package cache;

import android.graphics.Bitmap;
import android.util.LruCache;

/** The avatars shown lately, in memory, by URL (up to 4 MB). */
public final class BitmapCache {

    private static final LruCache<String, Bitmap> CACHE = new LruCache<String, Bitmap>(4 * 1024 * 1024) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
        }
    };

    private BitmapCache() {
    }

    public static Bitmap get(String url) {
        return url == null ? null : CACHE.get(url);
    }

    public static void put(String url, Bitmap bitmap) {
        if (url != null && bitmap != null) {
            CACHE.put(url, bitmap);
        }
    }
}
