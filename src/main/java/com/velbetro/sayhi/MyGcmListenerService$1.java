package com.velbetro.sayhi;

import android.content.ContentResolver;
import android.os.Bundle;
import android.util.Log;

import com.melrabex.chatroulette.net.FileTransfer;
import com.melrabex.chatroulette.structs.Buddy;

import app.util.Logger;

/**
 * Background job for a pushed picture: it saves the file, stores the message, then notifies.
 */
final class MyGcmListenerService$1 implements Runnable {

    final String content;
    final ContentResolver cr;
    final String fromAid;
    final long ts;
    final Bundle data;
    final Buddy fb;
    final MyGcmListenerService service;

    MyGcmListenerService$1(MyGcmListenerService myGcmListenerService,
                           String content, ContentResolver cr, String fromAid,
                           long ts, Bundle data, Buddy fb) {
        super();
        this.service = myGcmListenerService;
        this.content = content;
        this.cr = cr;
        this.fromAid = fromAid;
        this.ts = ts;
        this.data = data;
        this.fb = fb;
    }

    /** The raw save plus a locally made thumbnail; true once the message is stored. */
    private boolean saveRaw(String on, String txt) {
        if (FileTransfer.saveRawBytes(AppConfig.picDir, on)) {
            MessageText.makeThumbnail(on);
            return MessageStore.insertMessage(cr, fromAid, txt,
                    (short) 0, ts);
        }
        Log.e("MyGcmListenerService", "ERROR in saveBytesResult");
        return false;
    }

    @Override
    public void run() {
        String on;
        boolean putok;
        String txt = MessageText.formatPicture(content);
        on = content;
        try {
            // Tries the keyed save with the "_s" suffix first, then falls back to a raw save plus
            // a locally made thumbnail.
            if (FileTransfer.saveBytes(AppConfig.picDir, on + "_s",
                    MessageText.getFileKey(on))) {
                putok = MessageStore.insertMessage(cr, fromAid, txt, (short) 0,
                        ts);
            } else {
                putok = saveRaw(on, txt);
            }
        } catch (Exception e) {
            Logger.logError("MyGcmListenerService", "ERROR recv EVENT_NEW_PIC", e);
            // The first save threw, so the raw fallback is tried. An exception from this fallback
            // is logged and the message is treated as not stored.
            try {
                putok = saveRaw(on, txt);
            } catch (Exception e2) {
                Logger.logError("MyGcmListenerService", "ERROR recv EVENT_NEW_PIC fallback", e2);
                putok = false;
            }
        }

        // Only a stored message records the last id and notifies. A bad "m" is logged without
        // blocking the notification.
        if (putok) {
            try {
                UserSettings.saveLastMessageId(fromAid, Long.valueOf(data.getString("m")));
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The notification shows the formatted picture text rather than the raw content.
            this.service.notifyBuddyMessage(fb, txt, 700, ts);
        }
    }
}
