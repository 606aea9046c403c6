package sc;

import android.graphics.Bitmap;
import android.util.LruCache;

/** The badge pictures shown lately, in memory, by file name (up to 2 MB). */
public final class BitmapCache {

    private static final LruCache<String, Bitmap> CACHE = new LruCache<String, Bitmap>(2 * 1024 * 1024) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
        }
    };

    private BitmapCache() {
    }

    public static Bitmap get(String name) {
        return CACHE.get(name);
    }

    public static void put(String name, Bitmap bitmap) {
        if (bitmap != null) {
            CACHE.put(name, bitmap);
        }
    }
}
