/*
 * Connects the phone app with connected wearables over the Wearable data layer. onMessageReceived
 * dispatches incoming messages by path: version checks, requests for recent sessions or one chat's
 * history, lists of image names that are fetched with Glide, and replies typed on the watch, which
 * open DirectReplyActivity. Chat and recent-session payloads are JSON built from content-provider
 * queries, and getMessagePreview turns each raw message into display text. Phone-side events reach
 * the watch by starting this service with an action, as notifyNewMessage does. onStartCommand
 * turns that action into a reachable-capability lookup and a send, using the three clients that
 * onCreate creates.
 */
package com.velbetro.sayhi;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.text.TextUtils;

import com.melrabex.chatroulette.structs.Buddy;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.wearable.ChannelClient;
import com.google.android.gms.wearable.WearableListenerService;
import com.google.android.gms.wearable.CapabilityClient;
import com.google.android.gms.wearable.CapabilityInfo;
import com.google.android.gms.wearable.MessageClient;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.Wearable;
import com.velbetro.sayhi.receiver.DirectReplyActivity;

import android.text.format.DateUtils;

import com.renlevik.provider.AimPadContract;
import com.renlevik.provider.RecentPadContract;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SayHiDataLayerListenerService extends WearableListenerService {

    public static final int UNSET = 0;
    /**
     * Used for every message sent to watches. It is null until onCreate runs, which is why
     * onStartCommand checks it.
     */
    private MessageClient messageClient;
    /**
     * Despite its name this is the ChannelClient. It opens and closes the channels that carry
     * image files in sendImage and openChannel.
     */
    private ChannelClient dataClient;
    /**
     * Looks up which reachable nodes advertise a capability before a reply is sent.
     */
    private CapabilityClient capabilityClient;

    @Override
    public final void onCreate() {
        super.onCreate();
        // All three clients are created here, so every handler below relies on onCreate having run
        // first.
        messageClient = Wearable.getMessageClient(this);
        dataClient = Wearable.getChannelClient(this);

        capabilityClient = Wearable.getCapabilityClient(this);
    }

    @Override
    public final void onConnectedNodes(List<Node> nodes) {
        for (Node node : nodes) {
            node.isNearby();
            node.getId();
            node.getDisplayName();
        }
    }

    @Override
    public final void onCapabilityChanged(CapabilityInfo capabilityInfo) {
        Set<Node> nodes = capabilityInfo.getNodes();
        for (Node node : nodes) {
            node.isNearby();
            node.getId();
            node.getDisplayName();
        }
    }

    public final void g() {
    }

    @Override
    public final void onChannelOpened(ChannelClient.Channel channel) {
    }

    @Override
    public final void onChannelClosed(ChannelClient.Channel channel, int closeReason, int appErrorCode) {
    }

    @Override
    public final void onMessageReceived(MessageEvent messageEvent) {
        byte[] data = messageEvent.getData();
        int size = data.length;
        Looper BackgroundLooper = Looper.myLooper();
        Looper MainLooper = Looper.getMainLooper();
        // Each branch compares the full path, except /send/, which is matched as a prefix so that
        // the chatter id can follow it.
        if (messageEvent.getPath().equals("/check_version")) {
            String nodeId = messageEvent.getSourceNodeId();
            byte[] bytes = null;
            // The version reply is the JSON {"v":1} sent back on the same path to the node that
            // asked. If building the JSON failed, bytes stays null.
            JSONObject json = new JSONObject();
            try {
                json.put("v", 1);
                String jsonString = json.toString();
                bytes = jsonString.getBytes();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            messageClient.sendMessage(nodeId, "/check_version", bytes);
        } else if (messageEvent.getPath().equals("/recent_session")) {
            String nodeId = messageEvent.getSourceNodeId();
            // No reply is sent when the payload could not be built. Otherwise the reply goes
            // through a lookup of reachable nodes with the recent_chat_active capability.
            byte[] buddies = buildRecentSessionsPayload(this);
            if (buddies != null) {
                MessageClient mc = messageClient;
                capabilityClient.getCapability("recent_chat_active", CapabilityClient.FILTER_REACHABLE).addOnSuccessListener(
                        new ChatUpdateListener(nodeId, mc, "/recent_session", buddies));
            }
        } else if (messageEvent.getPath().equals("/image/")) {
            // receive image names and load each image
            String picString = new String(data);
            String nodeId = messageEvent.getSourceNodeId();
            try {
                JSONArray jsonArray = new JSONArray(picString);
                for (int i = 0; i < jsonArray.length(); i++) {
                    String image = jsonArray.getString(i);
                    // Each name becomes a URL and is loaded as a bitmap. ImageLoadListener carries
                    // the requesting node and the image name, so the result can be matched to its
                    // request. A malformed array stops the loop and is only printed.
                    String url = ImageUrls.toUrl(image);
                    com.bumptech.glide.Glide.with(this).asBitmap().load(url).into(new ImageLoadListener(this, nodeId, image));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (messageEvent.getPath().equals("/update_chat")) {
            String nodeId = messageEvent.getSourceNodeId();
            // For this path the message body is the chatter id whose history is wanted.
            byte[] payload = buildChatPayload(this, new String(data));
            if (payload != null) {
                MessageClient mc = messageClient;
                capabilityClient.getCapability("chat_active", CapabilityClient.FILTER_REACHABLE).addOnSuccessListener(
                        new ChatUpdateListener(nodeId, mc, "/update_chat", payload));
            }
        } else if (messageEvent.getPath().startsWith("/send/")) {
            // Six is the length of "/send/", so a path such as "/send/42" gives the chatter id
            // "42".
            String chatterId = messageEvent.getPath().substring(6);

            String msg = new String(data);

            android.content.Intent intent = new android.content.Intent(this, com.velbetro.sayhi.receiver.DirectReplyActivity.class);
            // NEW_TASK is needed because the activity is started from a service, not from an
            // activity context.
            intent.setFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK);

            // If no stored buddy is found, a placeholder built from the id keeps getGender usable.
            Buddy buddy = ServiceStub.loadBuddy(this.getContentResolver(), chatterId, true);
            if (buddy == null) {
                buddy = new Buddy(chatterId, "", 1);
            }

            // The extra has the form id_0_gender_0. For chatter 42 with gender g this gives
            // "42_0_g_0". The message text goes separately in chrl.dt2.
            intent.putExtra("chrl.dt",
                    new StringBuilder(chatterId).
                            append("_").
                            append(0).
                            append("_").
                            append(buddy.getGender()).
                            append("_").
                            append(0)
                            .toString()
            );

            intent.putExtra("chrl.dt2", msg);

            startActivity(intent);

            MessageClient
                    mc = this.messageClient;
            // The acknowledgement is a 4-byte int 0 in ByteBuffer's default big-endian order. It
            // goes back on "/send/" through the chat_input_active capability lookup.
            byte[] payload = ByteBuffer.allocate(4).putInt(0).array();
            capabilityClient.getCapability("chat_input_active", CapabilityClient.FILTER_REACHABLE).addOnSuccessListener(
                    new ChatUpdateListener(messageEvent.getSourceNodeId(),
                            mc, "/send/", payload));
        }
    }

    @Override
    public final int onStartCommand(final Intent intent, int flags, int startId) {

        // An intent without an action, including a null intent on a restart, falls straight
        // through to the superclass.
        if (intent != null && intent.getAction() != null) {
            if (intent.getAction().equals("action_new_msg_notify")) {
                String chatId = intent.getStringExtra("chat_id");
                if (chatId != null) {
                    MessageClient
                            client = this.messageClient;
                    CapabilityClient
                            capabilityClient = this.capabilityClient;
                    if (capabilityClient != null && client != null) {
                        // All reachable capabilities are fetched at once. NewMessageListener
                        // receives the chat id and the client, so it can act on the result.
                        capabilityClient.getAllCapabilities(CapabilityClient.FILTER_REACHABLE).addOnCompleteListener(
                                new NewMessageListener(this, chatId, client)
                        );
                    }
                }
            } else if (intent.getAction().equals("action_toast")) {
                // 从 Intent 中获取提示内容
                String msg = intent.getStringExtra("toast_msg");
                if (msg != null) {
                    MessageClient client = this.messageClient;
                    CapabilityClient capabilityClient = this.capabilityClient;
                    if (client != null && capabilityClient != null) {
                        // A null message is rejected above, and an empty one here, so no empty
                        // toast is ever sent. The text is wrapped as {"d": msg}.
                        if (!TextUtils.isEmpty(msg)) {
                            byte[] bytes = null;
                            // 将提示内容封装到 byte 数组
                            JSONObject json = new JSONObject();
                            try {
                                json.put("d", msg);
                                String jsonString = json.toString();
                                bytes = jsonString.getBytes();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            // 发送到手表
                            if (bytes != null && bytes.length != 0) {
                                // Nothing is sent if JSON building failed and left bytes null or
                                // empty.
                                capabilityClient.getAllCapabilities(CapabilityClient.FILTER_REACHABLE).addOnSuccessListener(new ToastSendListener(client, bytes));
                            }
                        }
                    }
                }
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Tells the watches about a message that arrived from the buddy (handled in onStartCommand).
     */
    public static void notifyNewMessage(Context context, String buddyId) {
        try {
            // This only delivers the buddy id to onStartCommand under the action_new_msg_notify
            // action. All watch work happens there.
            context.startService(new Intent(context, SayHiDataLayerListenerService.class)
                    .setAction("action_new_msg_notify").putExtra("chat_id", buddyId));
        } catch (Exception e) {
            // the app may not start services from the background; the watch asks again later
            e.printStackTrace();
        }
    }

    public static void postDirectReply(DirectReplyActivity activity, String text) {
        // The reply text is handed to the shared executor, so this call returns at once and does
        // not block the activity.
        AppConfig.executor.execute(new SwitchRunnable(8, activity, text));
    }

    /**
     * The image travels over a channel whose path is "/image/" plus the image name. The file is
     * sent only after the channel opens. If dataClient was never set, nothing happens.
     */
    static void sendImage(SayHiDataLayerListenerService sayhiDataLayerListenerService, String nodeId, String imageName, File file) {
        // create a channel and send it to wear
        if (sayhiDataLayerListenerService.dataClient != null) {
            // ChannelSendListener receives the service and the channel, so the channel can be
            // closed through openChannel once the send finishes.
            sayhiDataLayerListenerService.dataClient.openChannel(nodeId, "/image/" + imageName).addOnSuccessListener(channel -> sayhiDataLayerListenerService.dataClient.sendFile(channel, Uri.fromFile(file)).addOnCompleteListener(new ChannelSendListener(sayhiDataLayerListenerService, channel)));
        }
    }

    public static void openChannel(SayHiDataLayerListenerService sayHiDataLayerListenerService, ChannelClient.Channel channel, Task<Void> channelVoidCompleted) {
        if (!channelVoidCompleted.isSuccessful()) {
            Objects.toString(channelVoidCompleted.getException());
        }
        // The channel is closed whether the send succeeded or failed. An exception from close is
        // only printed.
        try {
            sayHiDataLayerListenerService.dataClient.close(channel);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Given the result of a reachable-capability lookup, this pushes fresh data to every node with
     * each capability. chat_active nodes get the chat payload on /update_chat, and
     * recent_chat_active nodes get the recent sessions on /recent_session. Nothing is sent if the
     * lookup failed.
     */
    public static void pushChatUpdates(Context context, String nodeId, MessageClient messageClient, Task<Map<String, CapabilityInfo>> task) {
        if (task.isSuccessful()) {
            Map<String, CapabilityInfo> capabilities = task.getResult();
            Iterator<String> iterator = capabilities.keySet().iterator();
            while (iterator.hasNext()) {
                String capability = iterator.next();
                Set<Node> chatWithNodes = capabilities.get(capability).getNodes();
                for (Node chatNode : chatWithNodes) {
                    boolean isNearby = chatNode.isNearby();
                    String id = chatNode.getId();
                }
            }
            if (capabilities.containsKey("chat_active")) {
                // The payload is built once and then sent unchanged to each node. A null payload
                // means no node is messaged.
                byte[] buddies = buildChatPayload(context, nodeId);
                if (buddies != null) {
                    Set<Node> chatWithNodes = capabilities.get("chat_active").getNodes();
                    for (Node chatWithNode : chatWithNodes) {
                        String chatWithNodeId = chatWithNode.getId();
                        messageClient.sendMessage(chatWithNodeId, "/update_chat", buddies);
                    }
                }
            }

            if (capabilities.containsKey("recent_chat_active")) {
                byte[] buddies = buildRecentSessionsPayload(context);
                if (buddies != null) {
                    Set<Node> chatWithNodes = capabilities.get("recent_chat_active").getNodes();
                    for (Node chatWithNode : chatWithNodes) {
                        String chatWithNodeId = chatWithNode.getId();
                        messageClient.sendMessage(chatWithNodeId, "/recent_session", buddies);
                    }
                }
            }
        }

    }

    /**
     * Returns null when either buddy lookup fails, when the query returns no cursor, or when JSON
     * building throws. Otherwise it returns UTF-less platform-default bytes of {"i": own id or "",
     * "b": avatar if set, "k": chatterId, "d": [messages]}.
     */
    private static byte[] buildChatPayload(final Context context, final String chatterId) {
        Buddy chatter = ServiceStub.getBuddy(context, chatterId);
        if (chatter == null) {
            return null;
        }
        final Buddy buddy = ServiceStub.getBuddy(context, chatter.getUid());
        if (buddy == null) {
            return null;
        }

        // History rows are addressed by the hash code of the buddy's uid, appended as the last
        // path segment of the title URI.
        android.database.Cursor cursor = context.getContentResolver().query(
                AimPadContract.CONTENT_URI.buildUpon().appendPath("title")
                        .appendPath("" + (buddy.getUid().length() > 0 ? buddy.getUid().hashCode() : ""))
                        .build(),
                ChatActivity.historyProjection, null, null, null);
        if (cursor != null) {
            try {
                JSONObject json = new JSONObject();
                String selfId = AppPrefs.getHiNo(context);
                // im 自己id
                if (!TextUtils.isEmpty(selfId)) {
                    json.put("i", selfId);
                } else {
                    json.put("i", "");
                }
                // 头像
                if (!TextUtils.isEmpty(buddy.getAvatar())) {
                    json.put("b", buddy.getAvatar());
                }
                // 聊天的id
                json.put("k", chatterId);

                JSONArray msgs = new JSONArray();
                // Only the last ten rows are sent. With 25 rows the cursor starts at position 15
                // and sends rows 15 to 24; with 10 or fewer it starts at the first row.
                if (cursor.getCount() > 10) {
                    cursor.moveToPosition(cursor.getCount() - 10);
                } else {
                    cursor.moveToFirst();
                }
                while (!cursor.isAfterLast()) {
                    String msg = cursor.getString(1);
                    int type = ProtocolParser.getMessageType(msg);
                    short serverMessageType = cursor.getShort(2);
                    // Rows whose column-2 type is 4 are left out of the payload. Types above 2 are
                    // marked as sent by this user, with "m" set to 1.
                    if (serverMessageType == 4) {
                        cursor.moveToNext();
                        continue;
                    }
                    boolean sender = serverMessageType > 2;
                    long timeStamp = cursor.getLong(3);
                    // Timestamps stored as negative numbers are made positive before they are
                    // sent.
                    if (timeStamp < 0) {
                        // remove leading minus
                        timeStamp = -timeStamp;
                    }
                    CharSequence preview = getMessagePreview(context, buddy, sender, msg);
                    String parsedMsg = preview != null ? preview.toString() : "";
                    // A message whose preview is null or empty is dropped, so "d" holds only
                    // messages the watch can show.
                    if (!TextUtils.isEmpty(parsedMsg)) {
                        JSONObject msgJson = new JSONObject();
                        msgJson.put("m", sender ? 1 : 0);
                        msgJson.put("s", type);
                        msgJson.put("c", parsedMsg);
                        msgJson.put("r", msg);
                        msgJson.put("t", timeStamp);
                        msgs.put(msgJson);
                    }
                    cursor.moveToNext();
                }
                // The cursor is closed only on this path. "d" is added after the loop, so it stays
                // an empty array when every row is skipped.
                cursor.close();
                json.put("d", msgs);
                json.toString();
                return json.toString().getBytes();
            } catch (JSONException e) {
                e.printStackTrace();
                return null;
            }
        }
        return null;
    }


    /**
     * Builds {"d": [sessions]} with one entry per recent conversation: name "n", id "k", avatar
     * "i", preview "c", relative time "t" and raw message "r". Returns null only if JSON building
     * throws.
     */
    private static byte[] buildRecentSessionsPayload(final Context context) {
        try {
            Uri uri = RecentPadContract.CONTENT_URI.buildUpon()
                    .build();
            android.database.Cursor udidCursor = context.getContentResolver().query(
                    uri,
                    new String[]{RecentPadContract._ID}, null, null, null
            );
            int count = udidCursor.getCount();
            JSONArray jsonArray = new JSONArray();
            // Each recent-list row gives a numeric _id. That id, as a string, is used as the buddy
            // id to load.
            udidCursor.moveToFirst();

            while (!udidCursor.isAfterLast()) {
                long buddyUdid =
                        udidCursor.getLong(udidCursor.getColumnIndex("_id"));
                String udid = String.valueOf(buddyUdid);
                Buddy buddy = ServiceStub.loadBuddy(context.getContentResolver(), udid, true);
                if (buddy == null) {
                    buddy = new Buddy(udid, "", 1);
                }
                // Group, system, service and channel buddies never appear in the list sent to the
                // watch.
                if (buddy.isGroup()) {
                    udidCursor.moveToNext();
                    continue;
                }
                if (buddy.isSystem() || buddy.isService() || buddy.isChannel()) {
                    udidCursor.moveToNext();
                    continue;
                }

                String buddyConvertedName = buddy.getDisplayName(context);
                String buddyConvertedAvatar = buddy.getAvatar();
                String message = "";
                String fileId = "";
                boolean isMyMsg = false;
                // History is sorted by _id descending, so the first row is the newest message for
                // this buddy.
                Cursor chatCursor = context.getContentResolver().query(
                        AimPadContract.CONTENT_URI,
                        ChatActivity.historyProjection, "title=" + buddy.getUid().hashCode(), null, "_id DESC");
                String timestamp = null;
                if (chatCursor != null) {
                    boolean hasCons = false;
                    if (chatCursor.moveToFirst()) {
                        short serverMessageType = -1;
                        // Rows of type 4 are passed over until the newest row of another type is
                        // found. If every row has type 4, hasCons stays false and the session gets
                        // no preview.
                        while (!chatCursor.isAfterLast()) {
                            serverMessageType = chatCursor.getShort(2);
                            if (serverMessageType == 4) {
                                chatCursor.moveToNext();
                            } else {
                                hasCons = true;
                                break;
                            }
                        }
                        if (hasCons) {
                            fileId = chatCursor.getString(1);
                            long timeStamp = chatCursor.getLong(3);
                            if (timeStamp < 0) {
                                timeStamp = -timeStamp;
                            }
                            chatCursor.close();
                            // As in buildChatPayload, a type above 2 marks the message as sent by
                            // this user.
                            isMyMsg = (serverMessageType > 2);
                            int msgSerial = ProtocolParser.getMessageType(fileId);
                            CharSequence preview = getMessagePreview(context, buddy, isMyMsg, fileId);
                            message = preview != null ? preview.toString() : "";
                            // Shows the time relative to now with minute granularity, for example
                            // "5 minutes ago".
                            timestamp = DateUtils.getRelativeTimeSpanString(timeStamp, System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS).toString();
                            // A session whose newest counted message has type 6 or 13 is left out.
                            // The history cursor was already closed above.
                            if (msgSerial == 6 || msgSerial == 13) {
                                udidCursor.moveToNext();
                                continue;
                            }
                        }
                    }
                    if (!hasCons) {
                        if (chatCursor != null)
                            chatCursor.close();
                    }

                }
                // A session is added only if it produced a non-empty preview, so buddies with no
                // usable history are skipped.
                if (!TextUtils.isEmpty(message)) {
                    JSONObject msgJson = new JSONObject();
                    msgJson.put("n", buddyConvertedName);
                    msgJson.put("k", udid);
                    msgJson.put("i", buddyConvertedAvatar);
                    msgJson.put("c", message);
                    msgJson.put("t", timestamp);
                    msgJson.put("r", fileId);
                    jsonArray.put(msgJson);
                }
                udidCursor.moveToNext();
            }
            udidCursor.close();
            JSONObject json = new JSONObject();
            json.put("d", jsonArray);
            json.toString();
            return json.toString().getBytes();
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    // 按消息类型生成预览文字
    private static CharSequence getMessagePreview(Context context, Buddy buddy, boolean isMyMsg, String msg) {
        CharSequence content;
        // Each message type maps to fixed text, a parsed description, or null. Types not listed,
        // and any parse failure, give null, which callers treat as "nothing to show".
        switch (ProtocolParser.getMessageType(msg)) {
            case 0:
                content = msg;
                break;
            case 28:
                content = context.getString(R.string.gif);
                break;
            case 3:
                content = context.getString(R.string.type_pic);
                break;
            case 15:
                content = context.getText(R.string.video);
                break;
            case 8:
                content = ProtocolParser.buildMessageText(context, msg);
                break;
            case 13:
                try {
                    // A type-13 message is parsed into a prompt and its display text is returned.
                    // If parsing throws, the preview is null.
                    return com.melrabex.chatroulette.structs.Prompt.parse(msg).getDisplayText();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                content = null;
                break;
            case 2:
                content = context.getString(R.string.type_recorder);
                break;
            case 20:
            case 30:
                content = context.getText(R.string.title_video_invite);
                break;
            case 11:
                content = context.getText(R.string.please_update_to_see);
                break;
            case 1:
                // For gift messages the wording depends on direction. An incoming gift names the
                // buddy by nickname.
                if (isMyMsg) {
                    content = context.getString(R.string.you_send_gift);
                } else {
                    content = context.getString(R.string.you_receive_gift, buddy.getNickname(context));
                }
                break;
            case 10:
                content = context.getString(R.string.game_challenge_me);
                break;
            case 12:
                content = context.getString(R.string.plugin_animation);
                break;
            case 21:
                // Type 21 text is split on "_" after the prefix is stripped. For "rl" the second
                // part is looked up as a buddy, and if that buddy is missing the word for
                // "someone" is used. For "ru" a fixed rank text is used. Anything else asks the
                // user to update.
                String act = ProtocolParser.stripPrefix(msg);
                String[] arr1 = act.split("_");
                if (arr1[0].equals("rl")) {
                    Buddy buddy1 = ServiceStub.getBuddy(context, arr1[1]);
                    content = context.getString(R.string.system_msg_vip_status_changed, buddy1 != null ? buddy1.getNickname(context) : (context.getString(R.string.someone)), context.getString(R.string.vip));
                } else if (arr1[0].equals("ru")) {
                    content = context.getString(R.string.system_msg_vip_rank_short);
                } else {
                    content = context.getText(R.string.please_update_to_see);
                }
                break;
            case 18:
                content = context.getText(R.string.group_invite);
                break;
            case 22:
                content = context.getString(R.string.checkout_people_nearby);
                break;
            case 19:
                content = context.getText(R.string.info_reply_content);
                break;
            case 23:
                content = context.getString(R.string.zan_got_new_likes);
                break;
            case 24:
                int id;
                try {
                    // Type 24 carries JSON, and its "gt" value picks the text. Both 24 and 25 map
                    // to the same reply string. An unknown gt returns null.
                    final JSONObject json = new JSONObject(ProtocolParser.stripPrefix(msg));
                    switch (json.getInt("gt")) {
                        case 21:
                            id = R.string.show_push_get_likes;
                            break;
                        case 22:
                            id = R.string.show_push_buy;
                            break;
                        case 23:
                            id = R.string.show_push_get_tips;
                            break;
                        case 24: {
                            id = R.string.show_push_reply;
                            break;
                        }
                        case 26: {
                            id = R.string.show_earn_by_share_type_unlock;
                            break;
                        }
                        case 27: {
                            id = R.string.show_earn_by_share_type_tip;
                            break;
                        }
                        case 25: {
                            id = R.string.show_push_reply;
                            break;
                        }
                        case 37: {
                            id = R.string.system_msg_subscription_on_hold;
                            break;
                        }
                        case 38: {
                            id = R.string.system_msg_subscription_recovered;
                            break;
                        }
                        default:
                            id = -1;
                    }
                    if (id != -1) {
                        return context.getString(id);
                    }
                    return null;

                } catch (Exception e) {
                    e.printStackTrace();
                }
            default:
                content = null;
                break;
        }
        return content;
    }
}
