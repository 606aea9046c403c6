package common.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.provider.Settings;
import android.text.Html;
import android.text.Spanned;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;


import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

/**
 * Media and file helpers the screens share: window dimming and scaling, share folders and Uris,
 * picked-content sizes and copies, and the default sound Uris.
 */
public final class MediaUtils {

    /** The last picture picked for the avatar and for a chat photo; null until one is picked. */
    public static Uri avatarUri;
    public static Uri photoUri;
    /** The system's default notification sound, used for the app's own sounds. */
    public static final Uri soundUri = Settings.System.DEFAULT_NOTIFICATION_URI;
    public static final Uri defaultUri = Settings.System.DEFAULT_NOTIFICATION_URI;

    private MediaUtils() {
    }

    /** A request to pick one picture, with what takes the answer (ChatUtils.PendingHelper runs it). */
    public static androidx.core.util.Pair<android.content.Intent, androidx.activity.result.ActivityResultCallback<androidx.activity.result.ActivityResult>> createPendingRequest(
            Activity a, androidx.activity.result.ActivityResultCallback<androidx.activity.result.ActivityResult> callback) {
        final android.content.Intent pick = new android.content.Intent(android.content.Intent.ACTION_GET_CONTENT).setType("image/*");
        return androidx.core.util.Pair.create(pick, callback);
    }

    public static void setDimAmount(Activity a, float amount) {
        AppUtils.setWindowDim(a, amount);
    }

    /** Sizes the window to that share of the screen width, for the dialog-like screens. */
    public static void applyWindowScale(Activity a, float scale) {
        final DisplayMetrics dm = a.getResources().getDisplayMetrics();
        final WindowManager.LayoutParams lp = a.getWindow().getAttributes();
        lp.width = (int) (dm.widthPixels * scale);
        a.getWindow().setAttributes(lp);
    }

    /** A Uri other apps can read for a file of the "share" folder. */
    public static Uri getShareUri(Context c, String fileName) {
        final File file = new File(AppUtils.getAppDir(c, "share"), fileName);
        try {
            return androidx.core.content.FileProvider.getUriForFile(c, c.getPackageName() + ".fileprovider", file);
        } catch (Exception e) {
            return Uri.fromFile(file);
        }
    }

    /** Offers the file to other apps with the chooser. */
    public static void shareUrl(Context c, String path, String mimeType) {
        final File file = new File(path);
        Uri uri;
        try {
            uri = androidx.core.content.FileProvider.getUriForFile(c, c.getPackageName() + ".fileprovider", file);
        } catch (Exception e) {
            uri = Uri.fromFile(file);
        }
        final Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(mimeType);
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        final Intent chooser = Intent.createChooser(intent, null);
        if (!(c instanceof Activity)) {
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        c.startActivity(chooser);
    }

    /** Guards a row against a second tap while its first one is handled. */
    public static void handleClick(View view) {
        view.setEnabled(false);
        view.postDelayed(() -> view.setEnabled(true), 500);
    }

    /** The file path behind a picked image, or null when it cannot be resolved. */
    public static String resolveImagePath(Context c, Uri uri, boolean small, boolean copyIfNeeded) {
        String path = AppUtils.getRealPathFromUri(c, uri);
        if ((path == null || !new File(path).canRead()) && copyIfNeeded && uri != null) {
            // a content Uri without a readable file is copied into the cache first
            final File copy = new File(c.getCacheDir(), "pick_" + System.currentTimeMillis() + (small ? "_s" : ""));
            if (copyToFile(c, uri, copy)) {
                path = copy.getAbsolutePath();
            } else {
                path = null;
            }
        }
        return path;
    }

    /** The size in bytes of the picked content, or -1 when it cannot be measured. */
    public static int getFileSize(Context c, Uri uri) {
        try (Cursor cursor = c.getContentResolver().query(uri, new String[]{OpenableColumns.SIZE}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst() && !cursor.isNull(0)) {
                return (int) cursor.getLong(0);
            }
        } catch (Exception ignored) {
        }
        final String path = AppUtils.getRealPathFromUri(c, uri);
        return path != null && new File(path).exists() ? (int) new File(path).length() : -1;
    }

    /** Copies the picked content into the file; false when it cannot be read. */
    public static boolean copyToFile(Context c, Uri uri, File to) {
        try (InputStream in = c.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(to)) {
            if (in == null) {
                return false;
            }
            final byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public static Spanned formatHtml(Context c, String text) {
        return Html.fromHtml(text == null ? "" : text, Html.FROM_HTML_MODE_LEGACY);
    }

    /** The whole file as UTF-8 text. */
    public static String readFileText(File f) throws java.io.IOException {
        return new String(AppUtils.readFileFully(f), StandardCharsets.UTF_8);
    }

    /** Opens the SMS app with the text addressed to every number. */
    public static void sendSms(Activity a, String text, ArrayList<String> phones) {
        final StringBuilder to = new StringBuilder();
        for (String p : phones) {
            if (to.length() > 0) {
                to.append(';');
            }
            to.append(p);
        }
        final Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + to));
        intent.putExtra("sms_body", text);
        a.startActivity(intent);
    }

    /**
     * Copies a picture (or a video) into the shared gallery, asking for storage access first
     * where the Android version needs it, then runs onSaved on the UI thread.
     */
    public static void saveToGallery(final Activity a, PermissionHelper helper, final File f, final boolean video,
                                     final Runnable onSaved) {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
            copyToGallery(a, f, video, onSaved);
            return;
        }
        helper.requestPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE, 7301, new PermissionHelper.Callback() {
            @Override
            public void onResult(int requestCode, int result) {
                if (result == android.content.pm.PackageManager.PERMISSION_GRANTED) {
                    copyToGallery(a, f, video, onSaved);
                }
            }

            @Override
            public String getRationale(int requestCode) {
                return "";
            }

            @Override
            public String getSettingsMessage(int requestCode) {
                return "";
            }
        });
    }

    /**
     * Copies a recorded clip into the shared videos under the given name on a worker thread; the
     * callback gets 0 once it is saved, -1 when it could not be.
     */
    public static void saveVideoFile(final Activity a, final com.velbetro.sayhi.ITaskCallback callback, final File f,
                                     final String name, final boolean video) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                int code = -1;
                Uri item = null;
                try {
                    final android.content.ContentValues values = new android.content.ContentValues();
                    values.put(android.provider.MediaStore.MediaColumns.DISPLAY_NAME, name);
                    values.put(android.provider.MediaStore.MediaColumns.MIME_TYPE, video ? "video/mp4" : "image/jpeg");
                    item = a.getContentResolver().insert(video ? android.provider.MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                            : android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                    if (item != null) {
                        try (OutputStream out = a.getContentResolver().openOutputStream(item)) {
                            out.write(AppUtils.readFileFully(f));
                        }
                        code = 0;
                    }
                } catch (Exception e) {
                    // a missing clip or a full storage: the new entry is removed, reported as not saved
                    if (item != null) {
                        a.getContentResolver().delete(item, null, null);
                    }
                }
                try {
                    callback.notifyTask(code, name);
                } catch (Exception ignore) {
                }
            }
        }).start();
    }

    private static void copyToGallery(final Activity a, final File f, final boolean video, final Runnable onSaved) {
        final android.content.ContentValues values = new android.content.ContentValues();
        values.put(android.provider.MediaStore.MediaColumns.DISPLAY_NAME, f.getName() + (video ? ".mp4" : ".jpg"));
        values.put(android.provider.MediaStore.MediaColumns.MIME_TYPE, video ? "video/mp4" : "image/jpeg");
        final Uri collection = video ? android.provider.MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                : android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        Uri item = null;
        try {
            item = a.getContentResolver().insert(collection, values);
            if (item == null) {
                return;
            }
            try (OutputStream out = a.getContentResolver().openOutputStream(item)) {
                out.write(AppUtils.readFileFully(f));
            }
            a.runOnUiThread(onSaved);
        } catch (Exception e) {
            // a missing file or a full storage: the new entry is removed and nothing is shown
            if (item != null) {
                a.getContentResolver().delete(item, null, null);
            }
        }
    }
}
