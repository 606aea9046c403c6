package com.velbetro.sayhi;

import android.content.Intent;

import common.utils.AppUtils;

import java.io.File;
import java.io.FileOutputStream;

import app.util.Logger;

/**
 * Uploads a picture picked on the home (for the shout, or a media result) as one of the user's
 * photos, off the main thread.
 */
class ShoutPictureUploader implements Runnable {

    final Chatroulette activity;
    final Intent data;

    ShoutPictureUploader(Chatroulette activity, Intent data) {
        this.activity = activity;
        this.data = data;
    }

    @Override
    public void run() {
        try {
            final byte[] bytes = AppUtils.loadAvatarBytes(activity, data);
            if (bytes == null) {
                return;
            }
            final File file = new File(activity.getCacheDir(), "shout_" + System.currentTimeMillis() + ".jpg");
            final FileOutputStream out = new FileOutputStream(file);
            try {
                out.write(bytes);
            } finally {
                out.close();
            }
            IMWrap.getInstance().uploadPhoto(file.getPath());
        } catch (Exception e) {
            Logger.error("Chatroulette", "ERROR in uploading the shout picture", e);
        }
    }
}
