package common.utils;

import android.app.Activity;

import com.velbetro.sayhi.AppConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Downloads a show's video into AppConfig.cacheDir under the name its URL hashes to
 * (DensityUtils.hashFileName), telling the callback: 5 started, progress (a Float fraction, other state
 * 1), 2 done, 3 failed. A URL being fetched is in pendingDownloads and isn't fetched twice.
 */
public final class DownloadManager {

    /** Told the download's states. */
    public interface Callback {
        void onState(int state, Object result);
    }

    public static final Set<String> pendingDownloads = ConcurrentHashMap.newKeySet();

    private DownloadManager() {
    }

    /** token, when given, is the viewer's access to the whole video, sent as "tk". */
    public static void download(Activity activity, Callback callback, String url, String token) {
        if (!pendingDownloads.add(url)) return;
        AppConfig.executor.execute(() -> {
            final File file = new File(AppConfig.cacheDir, DensityUtils.hashFileName(url));
            final File part = new File(file.getPath() + ".part");
            HttpURLConnection c = null;
            try {
                file.getParentFile().mkdirs();
                c = (HttpURLConnection) new URL(token == null ? url
                        : url + "?tk=" + java.net.URLEncoder.encode(token, "UTF-8")).openConnection();
                if (c.getResponseCode() != HttpURLConnection.HTTP_OK) throw new java.io.IOException("HTTP " + c.getResponseCode());
                callback.onState(5, null);
                final long total = c.getContentLengthLong();
                long done = 0;
                try (InputStream in = c.getInputStream(); OutputStream out = new FileOutputStream(part)) {
                    final byte[] buf = new byte[16384];
                    for (int n; (n = in.read(buf)) > 0; ) {
                        out.write(buf, 0, n);
                        done += n;
                        if (total > 0) callback.onState(1, (float) done / total);
                    }
                }
                if (!part.renameTo(file)) throw new java.io.IOException("rename");
                callback.onState(2, file.getPath());
            } catch (Exception e) {
                part.delete();
                callback.onState(3, null);
            } finally {
                if (c != null) c.disconnect();
                pendingDownloads.remove(url);
            }
        });
    }
}
