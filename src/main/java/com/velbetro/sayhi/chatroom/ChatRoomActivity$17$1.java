/*
 * Fetches a clip that a list tap found missing from recDir, on a worker thread, then hands it to
 * playFetchedClip. It takes the same steps as ChatRoomActivity$12$1: it points the downloader at
 * the voice server, adjusts the SDK time offset and downloads into recDir. A failed download or
 * any exception is only logged, so the tap then has no visible result.
 */
package com.velbetro.sayhi.chatroom;

import android.util.Log;

import com.amazonaws.SDKGlobalConfiguration;
import com.melrabex.chatroulette.net.FileDownloader;

import com.melrabex.chatroulette.net.ServerConfig;
import com.velbetro.sayhi.AppConfig;
import com.velbetro.sayhi.TrackingInstant;

import common.utils.AppUtils;
import common.utils.ErrorLog;

final class ChatRoomActivity$17$1 implements Runnable {
    final ChatRoomActivity$17 outer;
    final String fileName;
    final int position;
    ChatRoomActivity$17$1(ChatRoomActivity$17 o1, String s, int i) {
        outer = o1;
        fileName = s;
        position = i;
    }

    @Override
    public void run() {
        try {

            String endpoint = ServerConfig.voiceServer;
            // The downloader is pointed at the host and port of ServerConfig.voiceServer right
            // before each download.
            FileDownloader.setServer(AppUtils.hostOf(endpoint), AppUtils.portOf(endpoint));

            long onRequestReturnedTime = TrackingInstant.getRequestReturnedTime();
            // The offset is the current time minus the recorded return time, narrowed to int by
            // the cast; for example, 1,250 and 1,000 give 250.
            if (onRequestReturnedTime > 0) {
                SDKGlobalConfiguration.setGlobalTimeOffset((int) (System
                        .currentTimeMillis()
                        - onRequestReturnedTime));
            }

            boolean saveBytesResult = FileDownloader
                    .download(AppConfig.recDir,
                            fileName
                    );
            // After a successful download the playing flag is checked again, since a clip may have
            // started meanwhile. The check and play run on the UI thread, like the click's own.
            if (saveBytesResult) {
                outer.activity.playFetchedClip(fileName, position);

            } else {
                Log.e("ChatRoomActivity",
                        "ERROR in chatroom saveBytesResult");

            }
        } catch (Exception e) {
            ErrorLog.log("ChatRoomActivity", "ERROR recv Chatroom_NEW_RECORDER", e);
        }
    }
}
