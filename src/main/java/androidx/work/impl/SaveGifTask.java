package androidx.work.impl;

import android.app.Activity;
import android.content.ContentValues;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.OutputStream;

import callbacks.IdCallback;
import common.utils.AppUtils;

/**
 * The app's own background save (no WorkManager class): action 3 copies a cached GIF into the
 * shared pictures as NAME.gif and reports the new item's address, or -1.
 */
public final class SaveGifTask implements Runnable {
    private final String name;
    private final Activity activity;
    private final IdCallback callback;
    private final File source;
    private final int action;

    public SaveGifTask(String name, Activity activity, IdCallback callback, File source, int action) {
        this.name = name;
        this.activity = activity;
        this.callback = callback;
        this.source = source;
        this.action = action;
    }

    @Override
    public void run() {
        try {
            final ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.DISPLAY_NAME, name + ".gif");
            values.put(MediaStore.MediaColumns.MIME_TYPE, "image/gif");
            final Uri item = activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            if (item == null) {
                callback.onResult(-1, null);
                return;
            }
            try (OutputStream out = activity.getContentResolver().openOutputStream(item)) {
                out.write(AppUtils.readFileFully(source));
            } catch (Exception writeError) {
                activity.getContentResolver().delete(item, null, null);
                throw writeError;
            }
            callback.onResult(0, item.toString());
        } catch (Exception e) {
            callback.onResult(-1, null);
        }
    }
}
