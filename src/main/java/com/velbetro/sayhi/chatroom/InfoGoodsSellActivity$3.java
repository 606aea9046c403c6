package com.velbetro.sayhi.chatroom;

import android.content.Intent;

import com.velbetro.sayhi.AppConfig;
import com.velbetro.sayhi.ProtocolParser;

import common.utils.LogUtils;
import common.utils.AppUtils;

import java.io.File;

/**
 * Runs off the UI thread: it resolves the picked image, reads its files and starts the upload.
 */
final class InfoGoodsSellActivity$3 implements Runnable {

                    final InfoGoodsSellActivity activity;
                    final Intent            intent;

                    InfoGoodsSellActivity$3(InfoGoodsSellActivity activity,
                            Intent data) {
                        super();
                        this.activity = activity;
                        this.intent = data;
                    }

                    @Override
                    public final void run() {

                        try {
                            final String path = AppUtils.saveSelectedImage(activity, intent,
                                    true);
                            // A null path ends the run without a message.
                            if (path != null) {
                                // Posted before the files are read, so the thumbnail appears and
                                // counts toward the limit even if reading or uploading fails
                                // later.
                                activity.runOnUiThread(
                                        new InfoGoodsSellActivity$3$1(this, path));
                                // read image file
                                byte[] thumb = AppUtils.readFileFully(new File(ProtocolParser.getPicSmallFilePath(path)));
                                // Two files are read: the thumbnail from AppConfig.picDir plus
                                // path, and the image from ImageFiles.getImagePath(path). Both are
                                // sent in one upload.
                                byte[] my_r_image = AppUtils.readFileFully(new File(AppConfig.picDir + (
                                        path)));

                                activity.publishListener.uploadImage(my_r_image,
                                        thumb, new InfoGoodsSellActivity$3$2(this, path));
                            }
                        } catch (Exception ex) {

                            // Errors are only logged, and the user is not told.
                            LogUtils.logException("InfoGoodsSell",ex);
                        }
                    }
        
}
