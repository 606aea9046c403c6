package com.velbetro.sayhi.chatroom;

import android.util.Log;

import com.amazonaws.SDKGlobalConfiguration;
import com.melrabex.chatroulette.net.FileDownloader;

import com.melrabex.chatroulette.net.ServerConfig;
import com.velbetro.sayhi.AppConfig;
import com.velbetro.sayhi.TrackingInstant;

import common.utils.AppUtils;
import common.utils.ErrorLog;

/**
 * Fetches a voice clip missing from voiceDir, then plays it unless another clip is playing. Runs
 * on a worker thread, and play is called on the UI thread.
 */
final class ChatRoomActivity$12$1 implements Runnable {
    final ChatRoomActivity$12 outer;
    final String fileName;
    final int position;
    ChatRoomActivity$12$1(ChatRoomActivity$12 o1, String s, int i) {
        outer = o1;
        fileName = s;
        position = i;
    }

    @Override
    public void run() {
        try {
            String endpoint = ServerConfig.voiceServer;
            // The storage client is pointed at the voice server's host and port before the
            // download.
            FileDownloader.setServer(AppUtils.hostOf(endpoint), AppUtils.portOf(endpoint));

            long onRequestReturnedTime = TrackingInstant.getRequestReturnedTime();

            // The SDK's time offset is set only when a request return time has been recorded, that
            // is, when it is above 0.
            if (onRequestReturnedTime > 0) {
                SDKGlobalConfiguration.setGlobalTimeOffset((int) (System
                        .currentTimeMillis()
                        - onRequestReturnedTime));
            }

            boolean saveBytesResult = FileDownloader
                    .download(AppConfig.recDir,
                            fileName
                    );
            // A failed download is only logged; there is no retry and no message to the user.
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
