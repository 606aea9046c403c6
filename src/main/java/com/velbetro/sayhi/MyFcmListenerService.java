/*
 * Turns Firebase push messages into stored chat messages, group notices and delayed notifications,
 * and keeps the push token registered. onMessageReceived only queues the message on the executor;
 * processMessageSafely runs handleRemoteMessage, which branches on the "e" field. Group events
 * ("egm") go to ChatNotifier or showGroupNotification. Other types resolve or create a Buddy,
 * store content through ChatUtils, record the "m" message id, and call showNotification. Delayed
 * notices run on java.util.Timer objects kept in the static timers map under two fixed keys, which
 * is what cancelTimer reaches. New tokens go through uploadToken, which drops repeats and either
 * registers at once or waits until the app is ready.
 */
package com.velbetro.sayhi;

import android.content.ContentResolver;
import android.content.Context;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;

import com.amazonaws.auth.BasicAWSCredentials;
import com.melrabex.chatroulette.request.PendingTokens;
import com.melrabex.chatroulette.net.FileTransfer;
import com.melrabex.chatroulette.structs.Buddy;
import com.melrabex.chatroulette.structs.EventData;
import com.melrabex.chatroulette.structs.Group;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.ui.MessageEvent;

import common.utils.AppUtils;
import common.utils.Base64Codec;
import common.utils.DensityUtils;
import common.utils.TokenUtils;

import app.net.upload.S3Provider;
import app.request.BaseRequest;

import org.greenrobot.eventbus.EventBus;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * Static members share the timer map and the retry counter across every instance of this service.
 */
public class MyFcmListenerService extends FirebaseMessagingService {

    /**
     * A delay of 0 means the notification is shown on the calling thread instead of being
     * scheduled on a Timer.
     */
    public static final int IMMEDIATE = 0;
    /**
     * Keys into timers: one slot for group notices and one for buddy notices. A new put under the
     * same key replaces the entry without cancelling the earlier Timer, so cancelTimer reaches
     * only the latest one.
     */
    private static final int GROUP_TIMER_ID = 989;
    private static final int MSG_TIMER_ID = 999;
    private static final HashMap<Integer, Timer> timers = new HashMap<>();
    /**
     * Counts how often handleRemoteMessage cleared BaseRequest.sessionId and bound the chat
     * service; it stops at 20 and nothing in this class resets it.
     */
    private static int sessionRetries;

    /**
     * Removes the pending Timer for the chosen kind and cancels it; if nothing is pending it does
     * nothing, and any exception is only printed.
     */
    public static void cancelTimer(boolean isGroup) {
        final int id = isGroup ? GROUP_TIMER_ID : MSG_TIMER_ID;
        final Timer timer;
        try {
            if (timers.containsKey(id) && (timer = timers.remove(id)) != null) {
                timer.cancel();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks Firebase for the current token asynchronously; TokenResultListener receives the result.
     * Firebase throws IllegalStateException when it is not initialised, and that case is only
     * printed.
     */
    public static void registerFcmToken(final Context context) {
        try {
            FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new TokenResultListener(context));
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    /**
     * Null or empty token: a TokenRefreshTask is queued only when the stored token is shorter than
     * 2 characters. Non-empty token: nothing happens if it equals the stored one or if
     * PendingTokens.add reports it already present, so a second call with a pending token is a
     * no-op. Otherwise it registers now when a session id exists, or defers upload until
     * AppGlobals is ready.
     */
    public static void uploadToken(final Context context, final String token) {
        if (token == null || token.length() == 0) {
            if (TokenUtils.getToken(context).length() < 2) {
                AppConfig.executor.execute(new TokenRefreshTask(context, 0));
            }
        } else {
            if (token.equals(TokenUtils.getToken(context))) {
                return;
            }
            if (PendingTokens.pendingTokens.add(token)) {
                if (BaseRequest.sessionId != null) {
                    AppConfig.executor.execute(new RegisterTask(7, context, token));
                } else {
                    AppGlobals.runWhenReady(new TokenUploadTask(1, context, token));
                }
            }
        }
    }

    /**
     * Keeps any exception from handleRemoteMessage inside this call so it is printed rather than
     * thrown on the executor thread.
     */
    public static void processMessageSafely(MyFcmListenerService service, RemoteMessage message) {
        try {
            service.handleRemoteMessage(message);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The message is stored only after the raw file downloads into recDir; both steps must succeed
     * before the id is recorded and a notification with the recorder label is scheduled 700 ms
     * later.
     */
    public static void handleRecorderMessage(MyFcmListenerService service,
                                             String url, int duration, String buddyId, long timestamp, Map<String, String> data
            , final Buddy buddy) {
        try {
            String hashKey = ProtocolParser.buildRecorderLink(url, duration);
            if (FileTransfer.saveRawBytes(AppConfig.recDir, url) && ChatUtils.sendMessage(service, buddyId, hashKey, (short) 0, timestamp)) {
                try {
                    // A missing or non-numeric "m" makes Long.valueOf throw, which skips only the
                    // id record; the notification still follows.
                    long lastMid = Long.valueOf(data.get("m"));
                    AccountUtils.saveMessageId(lastMid, buddyId);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                service.showNotification(buddy, service.getString(R.string.type_recorder), 700, timestamp);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void showNotificationNow(MyFcmListenerService service, Buddy buddy, String message, long actualTimestamp) {
        service.showNotification(buddy, message, IMMEDIATE, actualTimestamp);
    }

    public static void showGroupNotificationNow(MyFcmListenerService service, Group group, String gn) {
        service.showGroupNotification(IMMEDIATE, group, gn);
    }

    /**
     * First tries the small variant (url + "_s") under the small-picture name. If that returns
     * false, or throws, it downloads the full image and builds the small picture locally. The
     * notification is scheduled only when a message was stored, and its text is the picture link
     * itself.
     */
    public static void handleNotifyPush(final long timestamp,
                                        final Buddy buddy,
                                        final MyFcmListenerService fcmListenerService,
                                        final String url,
                                        final String buddyId,
                                        final Map<String, String> data) {
        String hashKey = ProtocolParser.makePicLink(url);
        boolean b = false;
        try {
            if (FileTransfer.saveBytes(AppConfig.picDir, url + "_s", ProtocolParser.makeSmallPicName(url))) {
                b = ChatUtils.sendMessage(fcmListenerService, buddyId, hashKey, (short) 0, timestamp);
            } else if (FileTransfer.saveRawBytes(AppConfig.picDir, url)) {
                ProtocolParser.saveSmallPic(url);
                b = ChatUtils.sendMessage(fcmListenerService, buddyId, hashKey, (short) 0, timestamp);
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (FileTransfer.saveRawBytes(AppConfig.picDir, url)) {
                ProtocolParser.saveSmallPic(url);
                b = ChatUtils.sendMessage(fcmListenerService, buddyId, hashKey, (short) 0, timestamp);
            }
        }
        if (b) {
            try {
                long lastMid = Long.valueOf(data.get("m"));
                AccountUtils.saveMessageId(lastMid, buddyId);
            } catch (Exception e) {
                e.printStackTrace();
            }
            fcmListenerService.showNotification(buddy, hashKey, 700, timestamp);
        }
    }

    /** Shows the burn-timer notice after 700 ms; the timer is cancelled once it has fired, ending its thread. */
    private static void scheduleBurnNotice(MyFcmListenerService service, String buddyId) {
        final Timer burnTimerThread = new Timer();
        final DelayedChatTask chatTask = new DelayedChatTask(service, buddyId);
        burnTimerThread.schedule(new TimerTask() {
            @Override
            public void run() {
                try {
                    chatTask.run();
                } finally {
                    // Cancelling in finally also ends the Timer thread when chatTask throws.
                    burnTimerThread.cancel();
                }
            }
        }, 700);
    }

    /**
     * Used for deferred delivery. With type 0 and a non-empty allBuddies, the first entry replaces
     * buddy as the notification target, and a blocked or hidden entry stops delivery completely.
     */
    public static void handleDelivery(MyFcmListenerService fcmListenerService,String s, Map<String, String> data, String buddyId, long timestamp, final Buddy buddy, int type, ArrayList<Buddy> allBuddies) {

        Buddy inactive = null;
        if (type == 0 && allBuddies != null) {
            if (allBuddies.size() > 0) {
                inactive = allBuddies.get(0);
                if (inactive.isBlocked() || inactive.isHidden()) {
                    return;
                }
            }
        }
        if (s.startsWith("B://")) {
            long burnTimer = Long.parseLong(s.substring(4));
            int b2 = 1;
            if (data.containsKey("ts")) {
                long ts = Long.parseLong(data.get("ts"));
                if (ts < 0) {
                    b2 = -1;
                }
            }
            ChatUtils.sendTimerMessage(fcmListenerService, buddyId, (short) 0, burnTimer * b2);
            if (!TextUtils.isEmpty(buddyId)) {
                scheduleBurnNotice(fcmListenerService, buddyId);
            }
        } else if (ChatUtils.sendMessage(fcmListenerService, buddyId, s, (short) 0, timestamp)) {
            // The notification is given lastMid as its timestamp; a missing "m" throws here and
            // skips both the id record and the notification.
            try {
                long lastMid = Long.valueOf(data.get("m"));
                try {
                    AccountUtils.saveMessageId(lastMid, buddyId);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                fcmListenerService.showNotification(inactive == null ? buddy : inactive, s, 700, lastMid);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void handleRemoteMessage(RemoteMessage message) throws Exception {

        final Map<String, String> data = message.getData();

        // Messages without data or without an "e" type are dropped.
        if (data.isEmpty()){
            return;
        }
        String type = data.getOrDefault("e", null);

        if (type == null) {
            return;
        }

        String buddyId;
        // While a session id is set, the first 20 such messages clear it and bind the chat
        // service; the lock makes sure one instance binds only once. Then "np" and "nr" only
        // record the "m" id for sender "f", "egm" is dropped, and every other type continues.
        if (BaseRequest.sessionId != null) {
            if (sessionRetries < 20) {
                ++sessionRetries;
                BaseRequest.sessionId = null;
                synchronized (this) {
                    if (this.serviceConnection == null) {
                        this.serviceConnection = bindChatService();
                    }
                }
            }
            if (type.equals("np") || type.equals("nr") || type.equals("egm")){
                // only record the message id
                try {
                    if (!type.equals("egm")) {
                        buddyId = data.getOrDefault("f", null);
                        long mid = Long.valueOf(data.getOrDefault("m", null));
                        AccountUtils.saveMessageId(mid, buddyId);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
                return;
            }
        }
        // Without a stored session only a payload notification can be shown, and the message is
        // then discarded.
        String session = AccountUtils.getSessionId(this);
        if (session == null || session.length() == 0) {
            try {
                showPayloadNotification(data);
            }catch (Exception e){
                e.printStackTrace();
            }
            return;
        }

        // Notifier preferences are loaded once, before any of the branches below call
        // ChatNotifier.
        if (!ChatNotifier.isReady()) {
            ChatNotifier.loadPreferences(this);
        }
        // Group events need a logged-in account. The group id comes from "gid" when "gt" is
        // present, otherwise from "d".
        if (type.equals("egm")) {
            if (!AccountUtils.isLoggedIn(this)) {
                return;
            }
            EventData messageData = EventData.wrap(new JSONObject(data));
            String gid;
            if (messageData.hasField("gt")) {
                gid = messageData.getString2("gid");
            } else {
                gid = messageData.getString2("d");
            }
            String content;
            int gt = messageData.getInt2("gt");
            // gt 0 builds a temporary Buddy from sender "h", name "n" and image "img", and shows
            // "rea" at once without touching stored groups.
            if (gt == 0) {
                String from_user_id = messageData.getString2("h");
                content = messageData.getString2("rea");
                String imgUri = messageData.getString2("img");
                String display = messageData.getString2("n");
                Buddy buddy = new Buddy(from_user_id, display, 0);
                if (!TextUtils.isEmpty(imgUri)) {
                    buddy.updateImageUrl(imgUri);
                }
                ChatNotifier.notifyMessage(this, buddy.getId(), gid, content, messageData.getTimestampOrNow());
                return;

            } else {
                if (!UserSettings.isGroupNotificationOn(this, gid)) {
                    return;
                }
                // Cached groups are preferred; an empty cache falls back to loading from storage.
                List<Group> groups = Group.cachedGroups;
                if (groups == null || groups.size() == 0) {
                    groups = AccountUtils.loadGroups(this);
                }
                // With no group list: drop while a fetch is running, otherwise build the notice
                // from the "k" key alone, taking name "gn" and image "gi" with empty defaults.
                if (groups == null) {
                    if (AccountUtils.isFetchingGroups(this)) {
                        return;
                    }
                    if (messageData.hasField("k")) {
                        JSONObject groupKey = new JSONObject(messageData.getString2("k"));
                        String r = Group.parseMessage(MyFcmListenerService.this, groupKey);
                        Group gr = Group.fromId(gid);
                        gr.setName(groupKey.optString("gn", ""));
                        gr.setImage(groupKey.optString("gi", ""));
                        showGroupNotification(700, gr, r);
                    }
                    return;
                } else {
                    Group ig = null;
                    // Only a known group gets a notice; an unknown gid is silently ignored.
                    for (Group g : groups) {
                        if (g.getId().equals(gid)) {
                            ig = g;
                            break;
                        }
                    }
                    if (ig != null) {
                        if (messageData.hasField("k")) {
                            JSONObject groupKey = new JSONObject(messageData.getString2("k"));
                            content = Group.parseMessage(MyFcmListenerService.this, groupKey);
                        } else {
                            content = getString(R.string.group_new_message);
                        }
                        showGroupNotification(700, ig, content);
                    }
                    return;
                }
            }

        } else {
            // Direct messages need content "d" and sender "f"; blocked senders are dropped before
            // the empty checks.
            final String s = data.getOrDefault("d", null);
            buddyId = data.getOrDefault("f", null);
            if (IMWrap.getInstance().isInBlockedSet(buddyId)) {
                return;
            }
            if (s == null || s.trim().length() == 0 || buddyId == null || buddyId.length() == 0) {
                return;
            }

            final long timestamp;
            // With "m", the id is the timestamp and "ts" only gives its sign: m "1234" with ts
            // "-7" gives -1234. Without "m", "ts" is used as is, otherwise the current time. A
            // non-numeric value throws to processMessageSafely.
            if (data.containsKey("m")) {
                long ts = 1;
                if (data.containsKey("ts")) {
                    String sTs = data.getOrDefault("ts", null);
                    ts = Long.parseLong(sTs);
                    if (ts < 0) {
                        ts = -1;
                    } else {
                        ts = 1;
                    }
                }
                timestamp = ts * Long.parseLong(data.getOrDefault("m", null));
            } else if (data.containsKey("ts")) {
                timestamp = Long.valueOf(data.getOrDefault("ts", null));
            } else {
                timestamp = System.currentTimeMillis();
            }

            // A true result means the payload was handled as a plain link notification and nothing
            // is stored.
            if (showPayloadNotification(data)) { // if true, this is raw notification
                return;
            }

            ContentResolver resolver = getContentResolver();
            Buddy buddy;
            // "esm" messages are filed under the message-center buddy, not under the sender.
            if (type.equals("esm")) {
                buddy = AppUtils.getMessageCenterBuddy(MyFcmListenerService.this);
            } else {
                buddy = ChatUtils.findBuddy(resolver, buddyId);
            }
            // An unknown sender is created from "n", "g" and "img" and saved; "g" must be numeric
            // or the whole message is dropped by the exception.
            if (buddy == null) {
                final int gender = Integer.valueOf(data.getOrDefault("g", null));
                buddy = new Buddy(buddyId, data.getOrDefault("n", null), gender);
                if (data.containsKey("img")) {
                    buddy.updateImageUrl(data.getOrDefault("img", null));
                }
                ChatUtils.saveBuddy(resolver, buddy);
            } else {
                // A known buddy is written back only when its image or name actually changed.
                boolean img = false, displayName = false;
                if (data.containsKey("img")) {
                    img = buddy.updateImageUrl(data.getOrDefault("img", null));
                }
                displayName = buddy.updateName(data.getOrDefault("n", null));
                if (img || displayName) {
                    ChatUtils.saveBuddy(resolver, buddy);
                }
            }

            if (type.equals("np")) {
                // Storage credentials are built lazily from the stored "S3c" value in the "rxs"
                // preferences, and only when that value is non-empty.
                if (S3Provider.credentials == null) {
                    SharedPreferences sp = getSharedPreferences("rxs", Context.MODE_PRIVATE);
                    String sk = sp.getString("S3c", "");
                    if (sk != null && sk.length() > 0) {
                        String ak = AppUtils.decodeConfigString(sk);
                        sk = AppUtils.decryptConfigValue(sk);
                        S3Provider.credentials = new BasicAWSCredentials(ak, sk);
                    }
                }
                // Effectively final copies let the lambda capture them; the download then runs on
                // the executor instead of this thread.
                final Buddy notific = buddy;
                final MyFcmListenerService notifyService = this;
                final String notifyBuddyId = buddyId;
                AppConfig.executor.execute(() -> {
                    handleNotifyPush(timestamp, notific, notifyService, s, notifyBuddyId, data);
                });
                return;
            }
            if (type.equals("nr")) {
                // "du" must be numeric; otherwise the exception drops the recorder message before
                // anything is queued.
                int duration = Integer.valueOf(data.getOrDefault("du", null));
                if (S3Provider.credentials == null) {
                    SharedPreferences sp = getSharedPreferences("rxs", Context.MODE_PRIVATE);
                    String sk = sp.getString("S3c", "");
                    if (sk != null && sk.length() > 0) {
                        String ak = AppUtils.decodeConfigString(sk);
                        sk = AppUtils.decryptConfigValue(sk);
                        S3Provider.credentials = new BasicAWSCredentials(ak, sk);
                    }
                }
                AppConfig.executor.execute(new RecorderTask(this, s, duration, buddyId, timestamp, data, buddy));
                return;
            }

            // The gift is extracted from "d", stored, and announced with a fixed label, never with
            // its raw content.
            if (type.equals("ng")) { // gifts
                final String giftMessage = JsonUtils.extractGift(0, s);
                if (ChatUtils.sendMessage(this, buddyId, giftMessage, (short) 0, timestamp)) {
                    try {
                        long lastMid = Long.valueOf(data.get("m"));
                        AccountUtils.saveMessageId(lastMid, buddyId);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    showNotification(buddy, getString(R.string.gifts_received), 700, timestamp);
                }
                return;
            } else if (type.equals("esm")) {
                // a system text: stored as a system link and notified as GCM's esm is
                final String text = MessageText.toDisplayText(s);
                // System texts are stored in display form; no message id is recorded for them.
                if (ChatUtils.sendMessage(this, buddyId, text, (short) 0, timestamp)) {
                    showNotification(buddy, text, 700, timestamp);
                }

                return;
            } else if (type.equals("nv")) {
                // The video entry combines the content with the "du" duration; its notification
                // uses a fixed label.
                int duration = Integer.valueOf(data.getOrDefault("du", null));
                final String videoMessage = ProtocolParser.toVideoContent(s, duration);
                if (ChatUtils.sendMessage(this, buddyId, videoMessage, (short) 0, timestamp)) {
                    try {
                        long lastMid = Long.valueOf(data.get("m"));
                        AccountUtils.saveMessageId(lastMid, buddyId);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    showNotification(buddy, getString(R.string.status_video_arrived), 700, timestamp);
                }
                return;
            }
            try {

                if (data.containsKey("k")) {

                    String payload = data.getOrDefault("k", null);
                    String groupKey = "Q://" + payload;
                    ChatUtils.sendMessage(MyFcmListenerService.this, buddy.getId(), groupKey, (short) 0, System.currentTimeMillis());
                    final String[] splits = payload.split(";");
                    splits[0].split(",");

                    AppConfig.executor.execute(new SendGroupImageTask(6, MyFcmListenerService.this
                            , splits[1].split(","), buddy));

                    return;
                } else if (s.startsWith("x://")) {
                    if (AppUtils.isVideoExpired(buddyId)) {
                        return;
                    }
                } else if (s.startsWith("X://")) {
                    if (AppUtils.isVideoExpired(buddyId)) {
                        SystemMessages.handle(MyFcmListenerService.this.getApplicationContext(), s, timestamp);
                        return;
                    }
                }
                // A buddy needing refresh is fetched first; delivery then happens in
                // BuddyDeliveryCallback, so nothing below runs for it.
                if (buddy.needsRefresh()) {
                    ArrayList<String> buddies = new ArrayList<>();
                    buddies.add(buddy.getId());
                    MessageSendTask task = new MessageSendTask(MyFcmListenerService.this.getApplicationContext()
                            , new BuddyDeliveryCallback(timestamp, buddy, MyFcmListenerService.this, s, buddyId, data)
                            , null, buddies, true, false);
                    AppConfig.executor.execute(task);
                    return;
                } else if (buddy.isBlocked() || buddy.isHidden()) {
                    return;
                } else if (s.startsWith("B://")) {
                    // Same burn-timer rule as in handleDelivery: the sign of "ts" flips the timer
                    // value.
                    int b2 = 1;
                    if (data.containsKey("ts")) {
                        long ts = Long.parseLong(data.getOrDefault("ts", null));
                        if (ts < 0) {
                            b2 = -1;
                        }
                    }
                    long burnTimer = Long.parseLong(s.substring(4));
                    ChatUtils.sendTimerMessage(this, buddyId, (short) 0, burnTimer * b2);
                    if (TextUtils.isEmpty(buddyId)) {
                        return;
                    }
                    scheduleBurnNotice(this, buddyId);
                    return;
                } else {
                    // Plain content stops here unless ChatUtils stored it.
                    if (!ChatUtils.sendMessage(this, buddyId, s, (short) 0, timestamp)) {
                        return;
                    }
                }
            } catch (Exception e) {
                e.getMessage();
                e.printStackTrace();
                return;
            }
            try {
                // The id is recorded and the notice scheduled with lastMid as timestamp; a missing
                // "m" throws and skips both.
                long lastMid = Long.valueOf(data.getOrDefault("m", null));
                try {
                    AccountUtils.saveMessageId(lastMid, buddyId);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                showNotification(buddy, s, 700, lastMid);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns at once; all parsing and storage happen on the executor through FailureTask.
     */
    @Override
    public final void onMessageReceived(final RemoteMessage message) {
        AppConfig.executor.execute(new FailureTask(9,  this, message));
    }

    @Override
    public final void onNewToken(final String token) {
        // Empty tokens are ignored here, so only uploadToken's non-empty path can run from this
        // callback.
        if (token != null && token.length() > 0){
            uploadToken(this, token);
        }
    }

    /**
     * A non-zero delay schedules DelayedGroupTask on a new Timer stored under GROUP_TIMER_ID,
     * replacing any earlier entry.
     */
    private void showGroupNotification(int notifyDelayMs, final Group buddy, final String ts) {

        if (notifyDelayMs == IMMEDIATE) {
            ChatNotifier.updateGroupNotification(this, buddy, ts, true);
        } else {
            Timer timer = new Timer();
            timer.schedule(new DelayedGroupTask(this, buddy, ts), notifyDelayMs);
            timers.put(GROUP_TIMER_ID, timer);
        }
    }

    private void showNotification(final Buddy buddy, final String message, int notifyDelayMs, long actualTimestamp) {
        // Logged-out accounts get no notification, but the event below is still posted.
        if (AccountUtils.isLoggedIn(this)) {
            final Context context = this;
            if (notifyDelayMs == IMMEDIATE) {
                ChatNotifier.notifyBuddyMessage(this, buddy, message);
            } else {
                Timer timer = new Timer();
                // After the delay the notice is shown and the push token is saved; when that token
                // is empty the session id is saved instead.
                timer.schedule(new TimerTask() {
                    @Override
                    public final void run() {
                        showNotificationNow(MyFcmListenerService.this, buddy, message, actualTimestamp);
                        String atoken = AppGlobals.pushToken;
                        AccountUtils.saveToken(context, atoken != null && atoken.length() > 0 ? AppGlobals.pushToken :
                                AccountUtils.getSessionId(context));
                    }
                }, notifyDelayMs);
                timers.put(MSG_TIMER_ID, timer);
            }
        }
        // Posted on every call, so buddy must not be null.
        EventBus.getDefault().post(new MessageEvent(828, buddy.getId()));
    }

    /**
     * Only applies below Android N. "d2" is Base64-decoded and parsed as JSON. A missing
     * "d2", gt -1, any gt other than 0, or any exception returns false so normal handling
     * continues.
     */
    private boolean showPayloadNotification(final Map<String, String> data) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            try {
                final JSONObject msg;
                String content;
                int payloadType;
                // A missing "d2" key leaves content null and returns false.
                if (data.containsKey("d2")) {
                    content = data.get("d2");
                } else {
                    content = null;
                }
                if (content != null) {
                    final byte[] values = content.getBytes();
                    // Decoded bytes are read as ISO-8859-1, one character per byte, before JSON
                    // parsing.
                    content = new String(Base64Codec.decode(values), StandardCharsets.ISO_8859_1);
                    msg = new JSONObject(content);
                    payloadType = msg.getInt("gt");
                    if (payloadType == -1) {
                        return false;
                    }
                } else {
                    return false;
                }
                if (payloadType == 0) {
                    final String title = msg.getString("title");
                    final String message = msg.getString("d");
                    String url;
                    if (msg.has("link")) {
                        url = msg.getString("link");
                    } else {
                        url = "";
                    }
                    boolean ongoing = msg.has("ongoing") && msg.getInt("ongoing") == 1;
                    // A minSdk above the device level consumes the message without showing
                    // anything.
                    int min = msg.has("minSdk") ? msg.getInt("minSdk") : 0;
                    if (Build.VERSION.SDK_INT < min) {
                        return true;
                    }
                    // The text between the first "=" and the first "&" is the dedupe key:
                    // "a?id=42&b=1" gives "42"; a key seen before consumes the message silently.
                    int argStart = url.indexOf("=");
                    int argEnd = url.indexOf("&");
                    if (argStart > 0 && argEnd > argStart) { // dedupe
                        String querId = url.substring(argStart + 1, argEnd);
                        if (DensityUtils.isDuplicate(this, querId)) {
                            return true;
                        }
                    }
                    ChatNotifier.showLinkNotification(this, title, message, url, ongoing);
                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // gt values other than 0 and -1 also end here, letting normal handling continue.
        return false;
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Shares the lock with the bind in handleRemoteMessage, so a later bind sees destroyed and
        // uses the application context.
        synchronized (this) {
            destroyed = true;
            if (serviceConnection != null) {
                this.unbindService(serviceConnection);
            }
        }
    }

    /**
     * Set once by the first bind and unbound in onDestroy.
     */
    private ServiceConnection serviceConnection;
    /**
     * Read when binding to choose between this service and the application context.
     */
    private boolean destroyed;

    /**
     * Binds the chat service, which signs in again with the stored account once bound. Pushes run on
     * the executor, often after onDestroy; then the application binds, so nothing leaks from this service.
     */
    private ServiceConnection bindChatService() {
        // BIND_AUTO_CREATE starts RouletteService if it is not running; the intent names that
        // class explicitly and also sets an action.
        final ServiceConnection connection = new BuddyServiceConnection(IMWrap.getInstance(), null, this);
        (destroyed ? getApplicationContext() : this).bindService(new android.content.Intent(this, RouletteService.class).setAction("com.renlevik.roulette"),
                connection, Context.BIND_AUTO_CREATE);
        return connection;
    }
}
