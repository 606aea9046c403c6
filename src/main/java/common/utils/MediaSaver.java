/*
 * Copies a local media file into the shared Movies or Pictures collection, in a folder named by
 * the app_name string, and reports the saved location to the callback. From Android Q on, it
 * inserts a MediaStore row with a relative path, streams the file into it and calls back with code
 * 0 and the content Uri. On older versions it copies into the public directory and has the media
 * scanner index the copy, handing the callback to MediaScanListener. Copy failures show the
 * send-failed toast.
 */
package common.utils;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.velbetro.sayhi.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import app.ui.widget.ObjectCallback;

public final class MediaSaver implements Runnable {
    public final String fileName;
    public final String mimeType;
    public final boolean video;
    public final Activity activity;
    public final File file;
    public final ObjectCallback callback;

    public MediaSaver(
            final String fileName,
            final String mineType,
            final boolean isVideo,
            final Activity act,
            final File file,
            final ObjectCallback callback) {
        this.fileName = fileName;
        this.mimeType = mineType;
        this.video = isVideo;
        this.activity = act;
        this.file = file;
        this.callback = callback;
    }

    @Override
    public final void run() {
        final String fileName = this.fileName;
        final String mineType = this.mimeType;
        final boolean isVideo = this.video;
        final Activity act = this.activity;
        final File file = this.file;
        final ObjectCallback callback = this.callback;

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
            final ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName);
            values.put(MediaStore.MediaColumns.MIME_TYPE, mineType);
            // The relative path is the standard Movies or Pictures folder, then a slash and the
            // app_name string.
            values.put(MediaStore.MediaColumns.RELATIVE_PATH, (isVideo ? Environment.DIRECTORY_MOVIES : Environment.DIRECTORY_PICTURES) + "/" + act.getString(R.string.app_name));
            final Uri destination = isVideo ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI : MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            final ContentResolver contentResolver = act.getContentResolver();
            // insert returns null when the row cannot be created; that case shows the failure
            // toast and gives no callback.
            final Uri uri = contentResolver.insert(destination, values);
            try {
                if (uri != null) {
                    // try-with-resources closes both streams before the callback runs, so the
                    // content is fully written when the Uri is handed on.
                    try (final OutputStream outputStream = contentResolver.openOutputStream(uri);
                         final InputStream is = new FileInputStream(file)) {
                        int length;
                        byte[] _bufferedBytes = new byte[1024];
                        // The loop copies 1024-byte chunks and stops when read returns -1 at the
                        // end of the file.
                        while ((length = is.read(_bufferedBytes)) > 0) {
                            outputStream.write(_bufferedBytes, 0, length);
                        }
                    }
                    callback.onItem(0, uri);
                } else {
                    AppUtils.showToast(act, R.string.msg_status_send_failed);
                }
            } catch (IOException e) {
                e.printStackTrace();
                // An IOException removes the row that was inserted, so no partial entry is left in
                // the collection.
                contentResolver.delete(uri, null, null);
                AppUtils.showToast(act, R.string.msg_status_send_failed);
            }
        } else {

            final File root = new File(Environment.getExternalStoragePublicDirectory(
                    isVideo ? Environment.DIRECTORY_MOVIES : Environment.DIRECTORY_PICTURES), act.getString(R.string.app_name));
            final File publicFile;

            // If the folder is missing and cannot be created, publicFile stays null. The method
            // then ends with no copy, toast or callback.
            if (!root.exists() && !root.mkdirs()) {
                publicFile = null;
            } else {
                publicFile = new File(root, fileName);
            }

            // A null or missing source file also ends the method without any callback or toast.
            if (file != null && file.exists()) {
                if (publicFile != null) {
                    try {
                        AppUtils.copyFile(file, publicFile);
                        // The MIME type goes to the scanner only when it is non-empty; otherwise
                        // null is passed in its place.
                        MediaScannerConnection.scanFile(act, new String[]{publicFile.getAbsolutePath()}, !TextUtils.isEmpty(mineType) ? new String[]{mineType} : null, new MediaScanListener(callback));
                    } catch (IOException e) {
                        e.printStackTrace();
                        // A failed copy deletes the partial public file before the toast is shown.
                        publicFile.delete();
                        AppUtils.showToast(act, R.string.msg_status_send_failed);
                    }
                }
            }
        }
    }


}
