package androidx.core.app;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;

import com.velbetro.sayhi.AppConfig;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Map;

/**
 * The app's own file and text helper (no library class): downloads of stored files by name (the
 * resource host), by storage bucket and name (the S3 host) or by link, saving them into the app's
 * folders, plus small text, map and picture-effect helpers. Every address goes through
 * AppConfig.server.
 */
public final class DownloadHelper {

    private static final String S3_HOST = "https://s3.cn-north-1.amazonaws.com.cn/";

    private DownloadHelper() {
    }

    /** The bytes of the stored file with this name, null when it cannot be fetched. */
    public static byte[] fetchStoredFile(String name) {
        return fetchLink(AppConfig.resourceUrl + name);
    }

    /** The bytes of the object name in the storage bucket, null when it cannot be fetched. */
    public static byte[] fetchBucketFile(String bucket, String name) {
        return fetchLink(AppConfig.server(S3_HOST + bucket + "/" + name));
    }

    /** The body of a GET of the link, null unless the answer is 200 with a body. */
    public static byte[] fetchLink(String link) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(AppConfig.server(link)).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(30000);
            conn.setInstanceFollowRedirects(true);
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            try (InputStream in = conn.getInputStream()) {
                final byte[] data = readAll(in);
                return data.length > 0 ? data : null;
            }
        } catch (Exception e) {
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /** Fetches the stored file name into dir under the same name; true when it was saved. */
    public static boolean saveStoredFile(String dir, String name) {
        return saveStoredFileAs(dir, name, name);
    }

    /** Fetches the stored file remoteName into dir as localName; true when it was saved. */
    public static boolean saveStoredFileAs(String dir, String localName, String remoteName) {
        final byte[] data = fetchStoredFile(remoteName);
        if (data == null) {
            return false;
        }
        final File folder = new File(dir);
        folder.mkdirs();
        try (OutputStream out = new FileOutputStream(new File(folder, localName))) {
            out.write(data);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /** Fetches the stored file name into the app's private files; true when it was saved. */
    public static boolean saveStoredFilePrivate(Context context, String name) {
        final byte[] data = fetchStoredFile(name);
        if (data == null) {
            return false;
        }
        try (OutputStream out = context.openFileOutput(name, Context.MODE_PRIVATE)) {
            out.write(data);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /** True for null or "". */
    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    /** The value under key, or def when it is missing or empty. */
    public static String valueOrDefault(Map<String, String> map, String key, String def) {
        final String value = map == null ? null : map.get(key);
        return isEmpty(value) ? def : value;
    }

    /** The distribution channel the manifest names (meta-data "CHANNEL"), "" when none. */
    public static String getChannel(Context context) {
        try {
            final ApplicationInfo info = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null) {
                final Object channel = info.metaData.get("CHANNEL");
                if (channel != null) {
                    return String.valueOf(channel);
                }
            }
        } catch (Exception ignored) {
        }
        return "";
    }

    /** The query string with its SHA-1 signature appended as "sign". */
    public static String signQuery(String query) {
        try {
            final byte[] hash = MessageDigest.getInstance("SHA-1").digest(query.getBytes(StandardCharsets.UTF_8));
            final StringBuilder sb = new StringBuilder(query).append(query.length() > 0 ? "&sign=" : "sign=");
            for (byte b : hash) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            return query;
        }
    }

    /** The text of the file name in dir, "" when it cannot be read. */
    public static String readText(String dir, String name) {
        try (InputStream in = new FileInputStream(new File(dir, name))) {
            return new String(readAll(in), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * The picture with an effect: 1 gray, 10 old (sepia), 11 sharpen, 13 lomo (strong contrast and
     * colour); any other id gives an unchanged copy.
     */
    public static Bitmap applyEffect(Bitmap src, int effect) {
        if (effect == 11) {
            return sharpen(src);
        }
        final ColorMatrix cm = new ColorMatrix();
        switch (effect) {
            case 1:
                cm.setSaturation(0);
                break;
            case 10:
                cm.setSaturation(0);
                final ColorMatrix sepia = new ColorMatrix();
                sepia.setScale(1f, 0.95f, 0.82f, 1f);
                cm.postConcat(sepia);
                break;
            case 13:
                cm.setSaturation(1.5f);
                final float scale = 1.3f, shift = -0.15f * 255;
                cm.postConcat(new ColorMatrix(new float[]{
                        scale, 0, 0, 0, shift,
                        0, scale, 0, 0, shift,
                        0, 0, scale, 0, shift,
                        0, 0, 0, 1, 0}));
                break;
            default:
                break;
        }
        final Bitmap out = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);
        final Paint paint = new Paint();
        paint.setColorFilter(new ColorMatrixColorFilter(cm));
        new Canvas(out).drawBitmap(src, 0, 0, paint);
        return out;
    }

    /** A 3x3 sharpen kernel (centre 5, edges -1) over the colour channels. */
    private static Bitmap sharpen(Bitmap src) {
        final int w = src.getWidth(), h = src.getHeight();
        final int[] in = new int[w * h];
        final int[] out = new int[w * h];
        src.getPixels(in, 0, w, 0, 0, w, h);
        for (int y = 0; y < h; y++) {
            for (int xx = 0; xx < w; xx++) {
                final int i = y * w + xx;
                if (xx == 0 || y == 0 || xx == w - 1 || y == h - 1) {
                    out[i] = in[i];
                    continue;
                }
                int argb = in[i] & 0xff000000;
                for (int shift = 0; shift <= 16; shift += 8) {
                    int v = 5 * ((in[i] >> shift) & 0xff) - ((in[i - 1] >> shift) & 0xff) - ((in[i + 1] >> shift) & 0xff)
                            - ((in[i - w] >> shift) & 0xff) - ((in[i + w] >> shift) & 0xff);
                    argb |= Math.max(0, Math.min(255, v)) << shift;
                }
                out[i] = argb;
            }
        }
        return Bitmap.createBitmap(out, w, h, Bitmap.Config.ARGB_8888);
    }

    private static byte[] readAll(InputStream in) throws java.io.IOException {
        final ByteArrayOutputStream bos = new ByteArrayOutputStream();
        final byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            bos.write(buf, 0, n);
        }
        return bos.toByteArray();
    }
}
