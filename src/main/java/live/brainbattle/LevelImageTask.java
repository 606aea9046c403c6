package live.brainbattle;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import cf.AppUtil;
import mc.AppFlags;
import sc.BitmapCache;

/**
 * Fetches a level badge (kind 3) into the cache folder under its hashed name, keeps the picture in memory and
 * tells the listener; a failed fetch tells it too, so that the badge may be asked for again.
 */
final class LevelImageTask implements Runnable {

    private final int kind;
    private final String url;
    private final LevelImageListener listener;

    LevelImageTask(int kind, String url, LevelImageListener listener) {
        this.kind = kind;
        this.url = url;
        this.listener = listener;
    }

    @Override
    public void run() {
        Bitmap bitmap = null;
        try {
            final HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
            c.setConnectTimeout(10000);
            c.setReadTimeout(10000);
            final File f = new File(AppFlags.cacheDir, AppUtil.hashName(url));
            f.getParentFile().mkdirs();
            try (InputStream in = c.getInputStream(); FileOutputStream out = new FileOutputStream(f)) {
                final byte[] buf = new byte[8192];
                for (int n; (n = in.read(buf)) > 0; ) {
                    out.write(buf, 0, n);
                }
            }
            bitmap = BitmapFactory.decodeFile(f.getPath());
            BitmapCache.put(AppUtil.hashName(url), bitmap);
        } catch (Exception e) {
            e.printStackTrace();
        }
        listener.onLoaded(url, bitmap);
    }
}
