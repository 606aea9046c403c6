package com.velbetro.sayhi;

import android.content.ContentResolver;
import android.os.Bundle;
import android.util.Log;

import com.melrabex.chatroulette.net.FileTransfer;
import com.melrabex.chatroulette.structs.Buddy;

import app.util.Logger;

/**
 * Background job for a pushed voice recording: it saves the file, stores the message, then
 * notifies.
 */
final class MyGcmListenerService$2 implements Runnable {
    final String content;
    final int len;
    final ContentResolver cr;
    final String fromAid;
    final long ts;
    final Bundle data;
    final Buddy fb;
    final MyGcmListenerService service;

    MyGcmListenerService$2(MyGcmListenerService myGcmListenerService,
                           String content, int len, ContentResolver cr,
                           String fromAid, long ts, Bundle data, Buddy fb) {
        super();
        this.service = myGcmListenerService;
        this.content = content;
        this.len = len;
        this.cr = cr;
        this.fromAid = fromAid;
        this.ts = ts;
        this.data = data;
        this.fb = fb;
    }

    @Override
    public void run() {
        try {
            String txt = MessageText.formatRecorder(
                    content, len);
            boolean putok;
            // There is only a raw save here, and no thumbnail is needed.
            if (FileTransfer.saveRawBytes(AppConfig.recDir, content)) {
                putok = MessageStore.insertMessage(cr, fromAid,
                        txt,
                        (short) 0,
                        ts);
            } else {
                Log.e("MyGcmListenerService", "ERROR in saveBytesResult");
                putok = false;
            }

            // Only a stored message records the last id and notifies. A bad "m" does not block the
            // notification.
            if (putok) {
                try {
                    UserSettings.saveLastMessageId(fromAid, Long.valueOf(data.getString("m")));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The notification shows a fixed recorder label, not the content.
                this.service.notifyBuddyMessage(fb,
                        this.service.getString(R.string.type_recorder), 700, ts);
            }
        } catch (Exception e) {
            // Every failure in this job ends up logged here, so nothing escapes run.
            Logger.logError("MyGcmListenerService", "ERROR recv EVENT_NEW_RECORDER", e);
        }
    }
}
