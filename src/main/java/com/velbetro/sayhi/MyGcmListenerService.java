/*
 * Handles incoming push messages, routing each by its "e" field into group alerts, server-built
 * link notifications, or direct messages from a sender that are stored through MessageStore and
 * then announced. Pictures and recordings are saved on their own threads by PushedPictureTask and
 * PushedRecordingTask. notifyBuddyMessage and notifyGroupMessage delay each alert by scheduling
 * DelayedBuddyNotification or DelayedGroupNotification on a Timer. The static timers map keeps the
 * latest pending timer per kind so cancelPendingNotification can stop it, and the static
 * retryCount limits how often a live session is reset from here.
 */
package com.velbetro.sayhi;

import android.content.ContentResolver;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.melrabex.chatroulette.net.FileTransfer;
import com.melrabex.chatroulette.structs.Buddy;
import com.melrabex.chatroulette.structs.EventData;
import com.melrabex.chatroulette.structs.Group;
import com.google.android.gms.gcm.GcmListenerService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import me.leolin.shortcutbadger.ShortcutBadger;

import org.json.JSONObject;

import app.net.upload.S3Provider;
import app.request.BaseRequest;
import app.util.Logger;
import common.utils.AppUtils;
import common.utils.Base64Codec;

public class MyGcmListenerService extends GcmListenerService {

    /**
     * Key 999 holds the pending buddy alert and key 989 the pending group alert; each put replaces
     * the earlier timer for that key, so only the most recent one can be cancelled.
     */
    private final static HashMap<Integer, Timer> timers = new HashMap<>();
    /**
     * Static, so it counts across all pushes for the life of the process; after 10 resets the
     * session is no longer cleared from here.
     */
    private static int retryCount = 0;


    @Override
    public void onCreate() {
        super.onCreate();

    }


    @Override
    public final void onMessageReceived(String from, Bundle data) {
        try {
            new StringBuilder().append("receive gcm!!:").append(data.toString());
            // Empty bundles and pushes without an "e" event name are dropped.
            if (data.isEmpty()) return;
            String event = data.getString("e");

            if (event == null) return;
            final String sid = BaseRequest.sessionId;
            // A non-null session id means a session is live; it is cleared and the service
            // unbound, at most 10 times per process.
            if (sid != null) {
                new StringBuilder().append("still running: sid:").append(sid);
                if (retryCount < 10) {
                    ++retryCount;
                    BaseRequest.sessionId = null;
                    IMWrap.getInstance().unbindFromService(getApplicationContext(), false);
                }
                // With a live session, picture, recording and group events stop here, after the
                // sender's last message id is recorded for the first two; a bad "m" value is
                // printed and ignored. Other events continue below.
                if (event.equals("np")
                        || event.equals("nr")
                        || event.equals("egm")) {
                    try {
                        if (!event.equals("egm")) {
                            UserSettings.saveLastMessageId(data.getString("f"),
                                    Long.valueOf(data.getString("m")));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    return;
                }
            }


            String aid = UserSettings.getAccountId(this);
            // Without a stored account id, only a server-built link notification can be shown and
            // every other push is dropped.
            if (aid == null || aid.length() == 0) {
                try {
                    showJsonNotification(data);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return;
            }

            if (!ChatNotifier.isReady()) {
                ChatNotifier.loadPreferences(this);
            }

            if (event.equals("egm")) {
                // group event
                if (!UserSettings.isNotificationOn(this)) return;
                // The bundle's fields are copied into JSON so EventData can read them. The group
                // id comes from "gid" when a "gt" field is present and from "d" otherwise.
                EventData gd = EventData.wrap(toJson(data));
                String gid;
                if (gd.hasField("gt")) {
                    gid = gd.getString2("gid");
                } else {
                    gid = gd.getString2("d");
                }
                // Type 0 is announced at once with the "h" and "rea" fields and the event's
                // timestamp, skipping the per-group switch and group lookup below.
                if (gd.getInt2("gt") == 0) {
                    ChatNotifier.notifyMessage(this,
                            gd.getString2("h"),
                            gid,
                            gd.getString2("rea"),
                            gd.getTimestampOrNow());
                    return;
                }

                // Other types need the group's own switch on and the group in the saved list; an
                // unknown id or a missing list ends without an alert.
                if (!UserSettings.isGroupNotificationOn(this, gid)) return;
                List<Group> list = UserSettings.getGroups(this);
                if (list == null) return;
                Group g = null;
                for (Group group : list) {
                    if (group.getId().equals(gid)) {
                        g = group;
                        break;
                    }
                }
                if (g != null) {
                    notifyGroupMessage(g,
                            getString(R.string.group_new_message),
                            700);
                }
                return;

            }


            String content = data.getString("d");
            String fromAid = data.getString("f");

            // Messages from a blocked sender, or with an empty body or sender, are dropped before
            // anything is stored.
            if (IMWrap.getInstance().isInBlockedSet(fromAid)) {
                return;
            }

            if (content == null || content.trim().length() == 0
                    || fromAid == null || fromAid.length() == 0) {
                return;
            }

            // A non-numeric "ts" throws here and the outer catch drops the message; without "ts"
            // the local time is used.
            final long ts = data.containsKey("ts")
                    ? Long.valueOf(data.getString("ts"))
                    : System.currentTimeMillis();

            // A link notification shown on an older platform consumes the push, so no buddy or
            // message is stored for it.
            boolean shown = showJsonNotification(data);
            if (shown) return;

            final ContentResolver cr = getContentResolver();
            Buddy buddy = MessageStore.getBuddy(cr, fromAid);
            // An unknown sender is built from "n", "g" and an optional "img" and saved; a missing
            // or non-numeric "g" throws and the outer catch drops the message.
            if (buddy == null) {
                int gender = Integer.valueOf(data.getString("g"));
                buddy = new Buddy(fromAid,
                        data.getString("n"), gender);
                if (data.containsKey("img")) {
                    buddy.setImage(data.getString("img"));
                }
                MessageStore.saveBuddy(cr, buddy);
            } else {
                // For a known sender the setters report a change, and the buddy is saved only when
                // its image or name differs.
                boolean isUpdate = false;
                if (data.containsKey("img")) {
                    isUpdate = buddy.setImage(data.getString("img"));
                }
                if (buddy.setName(data.getString("n"))) {
                    isUpdate = true;
                }
                if (isUpdate) {
                    MessageStore.saveBuddy(cr, buddy);
                }
            }

            if (event.equals("np")) {
                // Storage credentials are set from the stored private key only when none are
                // present and the key is non-empty.
                if (S3Provider.credentials == null) {
                    String pvtK = UserSettings.getPrivateKey(this);
                    if (pvtK != null && pvtK.length() > 0)
                        S3Provider.setCredentials(
                                AppUtils.decodeConfigString(pvtK),
                                AppUtils.decryptConfigValue(pvtK));
                }
                final String txt = content;
                final Bundle bundle = data;
                final Buddy fb = buddy;
                // The save runs on a new thread and this method returns at once; the task stores
                // the message and alerts only if a save succeeds.
                new Thread(new PushedPictureTask(
                        this, txt, cr, fromAid, ts, bundle, fb)).start();
                return;
            }


            if (event.equals("nr")) {
                // recorder event
                final int len = Integer.valueOf(data.getString("du"));
                if (S3Provider.credentials == null) {
                    String pvtK = UserSettings.getPrivateKey(this);
                    if (pvtK != null && pvtK.length() > 0)
                        S3Provider.setCredentials(
                                AppUtils.decodeConfigString(pvtK),
                                AppUtils.decryptConfigValue(pvtK));
                }

                new Thread(new PushedRecordingTask(this,
                        content,
                        len,
                        cr,
                        fromAid, ts, data, buddy)).start();
                return;
            }

            // Gifts, "esm" text and videos are stored as formatted text, and each alert fires only
            // when insertMessage reports that the row was added.
            if (event.equals("ng")) {
                //gifts event
                String gift = MessageText.formatGift(content, 0);
                if (MessageStore.insertMessage(cr, fromAid, gift, (short) 0, ts)) {
                    try {
                        UserSettings.saveLastMessageId(fromAid, Long.valueOf(data.getString("m")));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    notifyBuddyMessage(buddy,
                            getString(R.string.gifts_received), 700, ts);
                }
                return;
            }

            if (event.equals("esm")) {
                String text = MessageText.toDisplayText(content);
                if (MessageStore.insertMessage(cr, fromAid, text, (short) 0, ts)) {
                    notifyBuddyMessage(buddy, text, 700, ts);
                }
                return;
            }

            if (event.equals("nv")) {
                // video event
                final int len = Integer.valueOf(data.getString("du"));
                // The video text is formatted from the content and the "du" length.
                String video = MessageText.formatVideo(content, len);
                if (MessageStore.insertMessage(cr, fromAid, video, (short) 0, ts)) {
                    try {
                        UserSettings.saveLastMessageId(fromAid, Long.valueOf(data.getString("m")));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    notifyBuddyMessage(buddy,
                            getString(R.string.status_video_arrived), 700, ts);

                }
                return;
            }

            try {
                boolean putOK = false;
                if (data.containsKey("k")) {
                    String key = data.getString("k");
                    String keyMessage = ("Q://" + key);
                    MessageStore.insertMessage(getContentResolver(),
                            buddy.getId(), keyMessage,
                            (short) 0, System.currentTimeMillis());
                    String[] parts = key.split(";");
                    String[] kparts1 = parts[0].split(",");
                    String[] kparts2 = parts[1].split(",");
                    ChatNotifier.addPeer(this, buddy, kparts2);
                    return;
                } else if (content.startsWith("x://")
                        && AppUtils.isUserId(fromAid)) {
                    SystemMessages.handle(getApplicationContext(),
                            content, ts);
                } else if (buddy.needsUpdate()) {
                    List<String> ids = new ArrayList<>();
                    ids.add(buddy.getId());
                    final Buddy current = buddy;
                    IMWrap.getInstance().fetchBuddyList(getApplicationContext(), ids,
                            (eventType, result) -> {
                                Buddy b = null;
                                if (eventType == 0
                                        && result != null) {
                                    b = result.get(0);
                                    if (b.isBlocked() || b.isBanned()) {
                                        new StringBuilder().append("gcm hino account banned!:").append(
                                                b.getName());
                                        return;
                                    }
                                }
                                if (MessageStore.insertMessage(cr, fromAid,
                                        content,
                                        (short) 0,
                                        ts)) {
                                    try {
                                        long mid = Long.valueOf(
                                                data.getString("m"));
                                        try {
                                            UserSettings.saveLastMessageId(fromAid, mid);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        notifyBuddyMessage(b == null ?
                                                current : b, content, 700, mid);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }


                            }
                            , true);
                } else if (!buddy.isBlocked() && !buddy.isBanned()) {
                    // Only here does putOK become true: the sender is neither blocked nor banned
                    // and the row was added.
                    if (MessageStore.insertMessage(cr, fromAid,
                            content,
                            (short) 0,
                            ts)) {
                        putOK = true;
                    }
                }
                if (!putOK) return;

            } catch (Exception e) {
                Logger.logException("MyGcmListenerService", e);
                return;
            }

            try {
                // "m" is saved as the sender's last message id and passed as the alert's time
                // value; if it is missing or non-numeric the alert is skipped, though the message
                // is already stored.
                long mid = Long.valueOf(data.getString("m"));
                try {
                    UserSettings.saveLastMessageId(fromAid, mid);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                notifyBuddyMessage(buddy, content, 700, mid);
            } catch (Exception e) {
                e.printStackTrace();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * The alert is shown only when notifications are on. With a delay, it schedules
     * DelayedBuddyNotification, which calls back here with delay 0 to show it directly. The badge,
     * broadcast and notifyNewMessage steps run on every call, so a delayed alert runs them once
     * now and again when the timer fires.
     */
    final void notifyBuddyMessage(Buddy buddy, String msg, int delayMillis, long ms) {
        if (UserSettings.isNotificationOn(this)) {
            if (delayMillis == 0) {
                ChatNotifier.notifyBuddyMessage(this, buddy, msg);
            } else {
                Timer timer = new Timer();
                timer.schedule(new DelayedBuddyNotification(this, buddy, msg, ms), delayMillis);
                timers.put(999, timer);
            }
        }


        try {
            ShortcutBadger badger = ShortcutBadger.with(getApplicationContext());
            if (badger != null) {
                int count = MessageStore.getUnreadCount(getContentResolver());
                // The badge shows the unread count capped at 99, so 150 unread shows 99; badge
                // failures are ignored.
                if (count > 99) {
                    count = 99;
                }
                badger.count(count);
            }
        } catch (Exception e) {
            //ignore
        }

        // The broadcast is limited to this app's package and carries the sender id under
        // "chrl.dt2".
        Intent sent = new Intent("chrl.nmsg");
        sent.putExtra("chrl.dt2", buddy.getId());
        sent.setPackage("com.velbetro.sayhi");
        sendBroadcast(sent);
        SayHiDataLayerListenerService.notifyNewMessage(this, buddy.getId());

    }


    /**
     * Unlike the buddy path, this does not check the global notification switch. A delayed call
     * schedules DelayedGroupNotification, which returns here with delay 0 to update the group
     * notification.
     */
    final void notifyGroupMessage(Group group, String msg, int delayMillis) {
        if (delayMillis == 0) {
            ChatNotifier.updateGroupNotification(this, group, msg, true);
        } else {
            Timer timer = new Timer();
            timer.schedule(new DelayedGroupNotification(this, group, msg), delayMillis);
            timers.put(989, timer);
        }

        try {
            ShortcutBadger badger = ShortcutBadger.with(getApplicationContext());
            if (badger != null) {
                // One is added to the stored unread count for this group message, then capped: 98
                // unread shows 99, and 99 or more also shows 99.
                int count = MessageStore.getUnreadCount(getContentResolver()) + 1;
                if (count > 99) {
                    count = 99;
                }
                badger.count(count);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Returns true when the push was consumed as a server link notification, and false when the
     * caller should go on. On Android N and later it always returns false, so those pushes fall
     * through to the normal paths.
     */
    private boolean showJsonNotification(Bundle data) {

        int odk = android.os.Build.VERSION.SDK_INT;
        try {
            if (odk >= android.os.Build.VERSION_CODES.N) {
                return false;
            }
            String d2 = data.getString("d2", null);
            if (d2 != null) {
                // "d2" is Base64 text read through ISO-8859-1 and parsed as JSON; any decode or
                // parse failure is printed and yields false.
                String content = new String(Base64Codec.decode(d2.getBytes("iso-8859-1")), "iso-8859-1");
                JSONObject json = new JSONObject(content);
                int type = json.getInt("gt");
                // Type -1, and any type other than 0, leaves the switch and returns false.
                switch (type) {
                    case -1:
                        break;
                    case 0: {
                        String title = json.getString("title");
                        String text = json.getString("d");
                        String link = json.has("link") ? json.getString("link") : "";
                        boolean isOngoing = json.has("ongoing") && json.getInt("ongoing") == 1;
                        int minVersion = json.has("minSdk") ? json.getInt("minSdk") : 0;
                        // When the platform is older than "minSdk", nothing is shown, yet the push
                        // still counts as consumed.
                        if (odk >= minVersion) {
                            // The id is the text between the first "=" and the first "&": for
                            // "x?id=42&y" that is "42". An id already notified suppresses a
                            // repeat.
                            int idIndex = link.indexOf("=");
                            int endIndex = link.indexOf("&");
                            if (idIndex > 0 && endIndex > idIndex) {
                                String id = link.substring(idIndex + 1, endIndex);
                                if (MessageStore.isNotified(this, id)) {
                                    return true;
                                }
                            }
                            ChatNotifier.showLinkNotification(this, title, text, link, isOngoing);
                        }
                        return true;
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }


    /** The push's fields as the JSON object an event is read from. */
    private static JSONObject toJson(Bundle data) throws Exception {
        // Values are put as Bundle.get returns them, so their types carry over into the JSON
        // object.
        final JSONObject json = new JSONObject();
        for (String key : data.keySet()) {
            json.put(key, data.get(key));
        }
        return json;
    }

    /**
     * Cancels and removes the latest pending buddy (999) or group (989) timer; with none pending
     * it does nothing.
     */
    public static void cancelPendingNotification(boolean isGroup) {
        int msgId = isGroup ? 989 : 999;

        try {
            if (timers.containsKey(msgId)) {
                Timer cancel = timers.remove(msgId);
                cancel.cancel();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Saves a pushed picture off the main thread, using values captured when the push arrived.
     */
    static final class PushedPictureTask implements Runnable {

        final String content;
        final ContentResolver cr;
        final String fromAid;
        final long ts;
        final Bundle data;
        final Buddy fb;
        final MyGcmListenerService service;

        PushedPictureTask(MyGcmListenerService myGcmListenerService,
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
            // The thumbnail is made only after a successful raw save; a failed save logs and
            // returns false without storing anything.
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
                // First tries the "_s" file saved with the content's file key; if that returns
                // false, the raw fallback is used.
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

            // Only a stored message records the last id and schedules the alert, showing the
            // picture text 700 ms later.
            if (putok) {
                try {
                    UserSettings.saveLastMessageId(fromAid, Long.valueOf(data.getString("m")));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                this.service.notifyBuddyMessage(fb, txt, 700, ts);
            }
        }
    }

    /**
     * Saves a pushed recording into the recording directory off the main thread; a failed save
     * logs and stores nothing.
     */
    static final class PushedRecordingTask implements Runnable {
        final String content;
        final int len;
        final ContentResolver cr;
        final String fromAid;
        final long ts;
        final Bundle data;
        final Buddy fb;
        final MyGcmListenerService service;

        PushedRecordingTask(MyGcmListenerService myGcmListenerService,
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
                if (FileTransfer.saveRawBytes(AppConfig.recDir, content)) {
                    putok = MessageStore.insertMessage(cr, fromAid,
                            txt,
                            (short) 0,
                            ts);
                } else {
                    Log.e("MyGcmListenerService", "ERROR in saveBytesResult");
                    putok = false;
                }

                if (putok) {
                    try {
                        UserSettings.saveLastMessageId(fromAid, Long.valueOf(data.getString("m")));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // The alert shows the generic recording label instead of the formatted text.
                    this.service.notifyBuddyMessage(fb,
                            this.service.getString(R.string.type_recorder), 700, ts);
                }
            } catch (Exception e) {
                Logger.logError("MyGcmListenerService", "ERROR recv EVENT_NEW_RECORDER", e);
            }
        }
    }

    /**
     * Runs on the Timer's thread after the delay, showing the buddy alert at once and then
     * confirming receipt.
     */
    static final class DelayedBuddyNotification extends TimerTask {
        private final Buddy ic;
        private final String msg;
        private final long ms;
        private final MyGcmListenerService object;

        DelayedBuddyNotification(MyGcmListenerService myGcmListenerService,
                                 Buddy buddy, String msg, long ms) {
            super();
            this.object = myGcmListenerService;
            this.ic = buddy;
            this.msg = msg;
            this.ms = ms;
        }

        @Override
        public void run() {
            this.object.notifyBuddyMessage(this.ic, this.msg, 0, this.ms);
            // Receipt is confirmed under ServiceStub.hiNo, falling back to the stored account id
            // when that is null or empty.
            String gcmc = ServiceStub.hiNo;
            if (gcmc == null
                    || gcmc.length() <= 0) {
                gcmc = UserSettings.getAccountId(this.object);
            }
            UserSettings.confirmReceived(this.object, gcmc);
        }
    }

    /**
     * Runs on the Timer's thread and re-enters notifyGroupMessage with delay 0, so the group
     * notification is updated directly.
     */
    static final class DelayedGroupNotification extends TimerTask {
        final Group group;
        final String msg;
        final MyGcmListenerService object;

        DelayedGroupNotification(MyGcmListenerService myGcmListenerService,
                                 Group group, String msg) {
            super();
            this.object = myGcmListenerService;
            this.group = group;
            this.msg = msg;
        }

        @Override
        public void run() {
            this.object.notifyGroupMessage(this.group, this.msg, 0);
        }
    }
}
