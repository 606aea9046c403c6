/*
 * Downloads the room background on a worker thread into the cache file that onCreate found
 * missing, then posts ChatRoomActivity$14$1 to show it. Any failure is logged, and the layout
 * keeps its current background.
 */
package com.velbetro.sayhi.chatroom;

import android.widget.RelativeLayout;

import common.utils.ErrorLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

final class ChatRoomActivity$14 implements Runnable {
    final ChatRoomActivity activity;
    final File file;
    final String path;
    final RelativeLayout layout;

    ChatRoomActivity$14(ChatRoomActivity activity, File f, String fpath,
                        RelativeLayout ext) {
        this.activity = activity;
        file = f;
        path = fpath;
        layout = ext;
    }

    @Override
    public void run() {
        try {
            // Uses the same index as onCreate, backgroundIndex modulo the seven names, so the file
            // lands where onCreate looks next time; for example, index 9 picks zchatroombkg2.
            final String imgurl = "http://assets.example/chatroom/"
                    + ChatRoomActivity.backgroundNames[activity.backgroundIndex
                    % ChatRoomActivity.backgroundNames.length];
            URL myFileUrl = new URL(imgurl);
            HttpURLConnection conn = (HttpURLConnection) myFileUrl
                    .openConnection();
            conn.setConnectTimeout(15000);

            InputStream is = conn.getInputStream();
            byte[] buffer = new byte[4096];
            int len1;
            FileOutputStream fos = null;
            try {
                file.createNewFile();
                fos = new FileOutputStream(file);
                while ((len1 = is.read(buffer)) != -1) {
                    fos.write(buffer, 0, len1);
                }
            } catch (Exception e) {
                // On a copy failure the partial file is deleted, since onCreate treats any
                // existing cache file as a complete image. The stream and connection are then
                // closed, and the error is rethrown to the outer log.
                try {
                    if (fos != null) {
                        fos.close();
                    }
                } catch (Exception ignored) {
                }
                file.delete();
                try {
                    is.close();
                } catch (Exception ignored) {
                }
                conn.disconnect();
                throw e;
            }
            try {
                is.close();
                conn.disconnect();
            } catch (Exception ignored) {
            }
            // The output is closed only after a full copy; if closing throws, the outer catch logs
            // it and the background is not shown.
            fos.close();
            activity.runOnUiThread(new ChatRoomActivity$14$1(this));

        } catch (Exception e) {
            ErrorLog.log("ChatRoomActivity", "ERROR", e);
        }
    }
}
