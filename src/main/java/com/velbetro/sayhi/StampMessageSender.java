/*
 * Delivers a stamp message once its image file exists in the app's private files. If fileName
 * opens, the message goes straight to owner.handler.notifyNewMessage; otherwise the thumbnail is
 * first downloaded from cacheFile into fileName. If the download fails, the error is logged and
 * the message is not delivered.
 */
package com.velbetro.sayhi;

import com.melrabex.chatroulette.structs.Buddy;
import com.melrabex.chatroulette.structs.EventData;

import common.utils.AnimationResourceLoader;
import common.utils.AppUtils;

import app.util.Logger;

import java.io.FileNotFoundException;
import java.io.InputStream;

class StampMessageSender implements java.lang.Runnable {
    StampMessageSender(GroupEventHandler owner, String s1, String s2, Buddy ds, String s3, EventData dt,
                       String cacheFile) {
        this.owner = owner;
        folder = s1;
        fileName = s2;
        buddy = ds;
        text = s3;
        packet = dt;
        this.cacheFile = cacheFile;
    }

    @Override
    public void run() {

        new AnimationResourceLoader(owner.service, folder);
        boolean success = false;
        try {
            // openFileInput throws FileNotFoundException when the file is absent. The stream is
            // opened only for that test and is closed right away.
            InputStream is = owner.service.openFileInput(fileName);
            try {
                is.close();
            } catch (Exception ex) {

            }
            success = true;
        } catch (FileNotFoundException ignored) {
        }
        if (success) {
            owner.handler.notifyNewMessage(buddy, text, packet.getTimestampOrNow());
            return;
        }
        // file is not cached yet, fetch it before delivering the message
        try {
            // Any exception from the download, or from the delivery after it, is caught and logged
            // below.
            AppUtils.downloadThumbnail(owner.service, cacheFile, fileName);
            owner.handler.notifyNewMessage(buddy, text, packet.getTimestampOrNow());
        } catch (Exception ex) {
            Logger.logError("EvnHandler", "ERROR got stamp msg", ex);
        }
    }

    final GroupEventHandler owner;
    private final String folder, fileName;

    final Buddy buddy;
    final String text, cacheFile;
    final EventData packet;
}
