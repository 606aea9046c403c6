package vd;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.ImageView;

import com.velbetro.sayhi.AppConfig;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a board picture (host + name) off the main thread, shows it on the given view and
 * tells the callback when done, whether or not the download worked.
 */
public class ImageLoader {

    /** Told on the main thread once a load has ended. */
    public interface Callback {
        void onFinished();
    }

    private final Callback callback;
    private final Handler main = new Handler(Looper.getMainLooper());

    public ImageLoader(Callback callback) {
        this.callback = callback;
    }

    public ImageLoader() {
        this(null);
    }

    public void load(final String name, final ImageView view, final String host) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                try {
                    HttpURLConnection c = (HttpURLConnection) new URL(AppConfig.server(host) + name).openConnection();
                    try {
                        c.setConnectTimeout(15000);
                        c.setReadTimeout(15000);
                        if (c.getResponseCode() == HttpURLConnection.HTTP_OK) {
                            try (InputStream in = c.getInputStream()) {
                                bitmap = BitmapFactory.decodeStream(in);
                            }
                        }
                    } finally {
                        c.disconnect();
                    }
                } catch (Exception e) {
                    // shown as not loaded
                    Log.w("ImageLoader", "Board picture load failed: " + name, e);
                }
                final Bitmap result = bitmap;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (result != null) view.setImageBitmap(result);
                        if (callback != null) callback.onFinished();
                    }
                });
            }
        }).start();
    }
}
