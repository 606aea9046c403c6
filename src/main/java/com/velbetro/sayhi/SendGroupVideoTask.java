package com.velbetro.sayhi;

import android.app.Activity;
import android.media.MediaMetadataRetriever;
import android.net.Uri;

import com.melrabex.chatroulette.structs.Group;

import common.utils.MediaUtils;
import common.utils.Navigator;

import java.io.File;

/**
 * Sends a shared video to a group: the video is copied under AppConfig.recDir and sent with its
 * length in seconds, then the group's chat opens.
 */
class SendGroupVideoTask implements Runnable {

    final int action;
    final Activity activity;
    final Uri uri;
    final Group group;

    SendGroupVideoTask(int action, Activity activity, Uri uri, Group group) {
        this.action = action;
        this.activity = activity;
        this.uri = uri;
        this.group = group;
    }

    @Override
    public void run() {
        final File file = new File(AppConfig.recDir + "g" + System.currentTimeMillis() + "_v");
        if (!MediaUtils.copyToFile(activity, uri, file)) {
            return;
        }
        int seconds = 0;
        final MediaMetadataRetriever m = new MediaMetadataRetriever();
        try {
            m.setDataSource(file.getAbsolutePath());
            seconds = (int) (Long.parseLong(m.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)) / 1000);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                m.release();
            } catch (Exception ignored) {
            }
        }
        IMWrap.getInstance().groupSendEvent(group.getId(), seconds, file.getAbsolutePath(), null);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Navigator.openGroupChat(activity, group);
                activity.finish();
            }
        });
    }
}
