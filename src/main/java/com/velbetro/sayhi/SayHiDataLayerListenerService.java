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
import com.google.android.gms.wearable.internal.zzag;
import com.google.android.gms.wearable.internal.zzfj;
import com.google.android.gms.wearable.internal.zzfw;
import com.velbetro.sayhi.receiver.DirectReplyActivity;

import format.NetworkUtil;
import provider.ChatProviderUris;
import provider.RecentProviderUris;
import recent.RecentColumns;
import wear.WearCapability;
import wear.WearNode;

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
    private com.google.android.gms.wearable.internal.s_2 messageClient;
    private com.google.android.gms.wearable.internal.h_2 dataClient;
    private com.google.android.gms.wearable.internal.c_2 capabilityClient;

    @Override
    public final void onCreate() {
        super.onCreate();
        com.google.android.gms.common.api.a_2<com.google.android.gms.wearable.c_2.a_2> wearableApi = com.google.android.gms.wearable.c_2.a;
        com.google.android.gms.common.api.d_2.a_2 builder = com.google.android.gms.common.api.d_2.a_2.c;
        messageClient = new com.google.android.gms.wearable.internal.s_2(this, builder);
        dataClient = new com.google.android.gms.wearable.internal.h_2(this, builder);

        capabilityClient = new com.google.android.gms.wearable.internal.c_2(this, builder);
        capabilityClient.a();
    }

    @Override
    public final void f(List<WearNode> nodes) {
        for (WearNode node : nodes) {
            node.isNearby();
            node.getId();
            node.getDisplayName();
        }
    }

    @Override
    public final void e(zzag capabilityInfo) {
        Set<WearNode> nodes = capabilityInfo.Z();
        for (WearNode node : nodes) {
            node.isNearby();
            node.getId();
            node.getDisplayName();
        }
    }

    @Override
    public final void g() {
    }

    @Override
    public final void i(zzfw channel) {
    }

    @Override
    public final void j(zzfw channel) {
    }

    @Override
    public final void h(zzfj messageEvent) {
        byte[] data = messageEvent.Q0();
        int size = data.length;
        Looper BackgroundLooper = Looper.myLooper();
        Looper MainLooper = Looper.getMainLooper();
        if (messageEvent.l().equals("/check_version")) {
            String nodeId = messageEvent.R0();
            byte[] bytes = null;
            JSONObject json = new JSONObject();
            try {
                json.put("v", 1);
                String jsonString = json.toString();
                bytes = jsonString.getBytes();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            messageClient.a(nodeId, "/check_version", bytes);
        } else if (messageEvent.l().equals("/recent_session")) {
            String nodeId = messageEvent.R0();
            byte[] buddies = buildRecentSessionsPayload(this);
            if (buddies != null) {
                com.google.android.gms.wearable.internal.s_2 mc = messageClient;
                capabilityClient.c("recent_chat_active").addOnSuccessListener(
                        new ChatUpdateListener(nodeId, mc, "/recent_session", buddies));
            }
        } else if (messageEvent.l().equals("/image/")) {
            // receive image names and load each image
            String picString = new String(data);
            String nodeId = messageEvent.R0();
            try {
                JSONArray jsonArray = new JSONArray(picString);
                for (int i = 0; i < jsonArray.length(); i++) {
                    String image = jsonArray.getString(i);
                    String url = ImageUrlHelper.getImageUrl(image);
                    ((ImageRequests) com.bumptech.glide.Glide.with(this)).asBitmap().load(url).into(new ImageLoadListener(this, nodeId, image));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (messageEvent.l().equals("/update_chat")) {
            String nodeId = messageEvent.R0();
            byte[] payload = buildChatPayload(this, new String(data));
            if (payload != null) {
                com.google.android.gms.wearable.internal.s_2 mc = messageClient;
                capabilityClient.c("chat_active").addOnSuccessListener(
                        new ChatUpdateListener(nodeId, mc, "/update_chat", payload));
            }
        } else if (messageEvent.l().startsWith("/send/")) {
            String chatterId = messageEvent.l().substring(6);

            String msg = new String(data);

            android.content.Intent intent = new android.content.Intent(this, com.velbetro.sayhi.receiver.DirectReplyActivity.class);
            intent.setFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK);

            Buddy buddy = BuddyRepository.findBuddy(this.getContentResolver(), chatterId);

            intent.putExtra("chrl.dt",
                    new StringBuilder(chatterId).
                            append("_").
                            append(buddy.getName()).
                            append("_").
                            append(buddy.getGender()).
                            append("_").
                            append(0)
                            .toString()
            );

            intent.putExtra("chrl.dt2", msg);

            startActivity(intent);

            com.google.android.gms.wearable.internal.s_2
                    mc = this.messageClient;
            byte[] payload = ByteBuffer.allocate(4).putInt(0).array();
            capabilityClient.c("chat_input_active").addOnSuccessListener(
                    new ChatUpdateListener(messageEvent.R0(),
                            mc, "/send/", payload));
        }
    }

    @Override
    public final int onStartCommand(final Intent intent, int flags, int startId) {

        if (intent != null && intent.getAction() != null) {
            if (intent.getAction().equals("action_new_msg_notify")) {
                String chatId = intent.getStringExtra("chat_id");
                if (chatId != null) {
                    com.google.android.gms.wearable.internal.s_2
                            client = this.messageClient;
                    com.google.android.gms.wearable.internal.c_2
                            capabilityClient = this.capabilityClient;
                    if (capabilityClient != null && client != null) {
                        capabilityClient.b().addOnCompleteListener(
                                new NewMessageListener(this, chatId, client)
                        );
                    }
                }
            } else if (intent.getAction().equals("action_toast")) {
                // 从 Intent 中获取提示内容
                String msg = intent.getStringExtra("toast_msg");
                if (msg != null) {
                    com.google.android.gms.wearable.internal.s_2 client = this.messageClient;
                    com.google.android.gms.wearable.internal.c_2 capabilityClient = this.capabilityClient;
                    if (client != null && capabilityClient != null) {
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
                                capabilityClient.b().addOnSuccessListener(new ToastSendListener(client, bytes));
                            }
                        }
                    }
                }
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    public static void postDirectReply(DirectReplyActivity activity, String text) {
        AppExecutors.executor.execute(new SwitchRunnable(8, activity, text));
    }

    static void sendImage(SayHiDataLayerListenerService sayhiDataLayerListenerService, String nodeId, String imageName, File file) {
        // create a channel and send it to wear
        if (sayhiDataLayerListenerService.dataClient != null) {
            sayhiDataLayerListenerService.dataClient.b(nodeId, "/image/" + imageName).addOnSuccessListener(channel -> sayhiDataLayerListenerService.dataClient.c(channel, Uri.fromFile(file)).addOnCompleteListener(new ChannelSendListener(sayhiDataLayerListenerService, channel)));
        }
    }

    public static void openChannel(SayHiDataLayerListenerService sayHiDataLayerListenerService, ChannelClient.Channel channel, Task<Void> channelVoidCompleted) {
        if (!channelVoidCompleted.isSuccessful()) {
            Objects.toString(channelVoidCompleted.getException());
        }
        try {
            sayHiDataLayerListenerService.dataClient.a(channel);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public static void pushChatUpdates(Context context, String nodeId, com.google.android.gms.wearable.b_2 messageClient, Task<Map<String, WearCapability>> task) {
        if (task.isSuccessful()) {
            Map<String, WearCapability> capabilities = task.getResult();
            Iterator<String> iterator = capabilities.keySet().iterator();
            while (iterator.hasNext()) {
                String capability = iterator.next();
                Set<WearNode> chatWithNodes = capabilities.get(capability).getNodes();
                for (WearNode chatNode : chatWithNodes) {
                    boolean isNearby = chatNode.isNearby();
                    String id = chatNode.getId();
                }
            }
            if (capabilities.containsKey("chat_active")) {
                byte[] buddies = buildChatPayload(context, nodeId);
                if (buddies != null) {
                    Set<WearNode> chatWithNodes = capabilities.get("chat_active").getNodes();
                    for (WearNode chatWithNode : chatWithNodes) {
                        String chatWithNodeId = chatWithNode.getId();
                        messageClient.a(chatWithNodeId, "/update_chat", buddies);
                    }
                }
            }

            if (capabilities.containsKey("recent_chat_active")) {
                byte[] buddies = buildRecentSessionsPayload(context);
                if (buddies != null) {
                    Set<WearNode> chatWithNodes = capabilities.get("recent_chat_active").getNodes();
                    for (WearNode chatWithNode : chatWithNodes) {
                        String chatWithNodeId = chatWithNode.getId();
                        messageClient.a(chatWithNodeId, "/recent_session", buddies);
                    }
                }
            }
        }

    }

    private static byte[] buildChatPayload(final Context context, final String chatterId) {
        Buddy chatter = BuddyRepository.loadBuddy(context, chatterId);
        final Buddy buddy = BuddyRepository.loadBuddy(context, chatter.getUid());

        android.database.Cursor cursor = context.getContentResolver().query(
                ChatProviderUris.CONTENT_URI.buildUpon().appendPath("title")
                        .appendPath("" + (buddy.getUid().length() > 0 ? buddy.getUid().hashCode() : ""))
                        .build(),
                ChatActivity.PROJECTION, null, null, null);
        if (cursor != null) {
            try {
                JSONObject json = new JSONObject();
                String selfId = BuddyRepository.getSelfId(context);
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
                if (cursor.getCount() > 10) {
                    cursor.moveToPosition(cursor.getCount() - 10);
                } else {
                    cursor.moveToFirst();
                }
                while (!cursor.isAfterLast()) {
                    String msg = cursor.getString(1);
                    int type = MessageTypes.getMessageType(msg);
                    short serverMessageType = cursor.getShort(2);
                    if (serverMessageType == 4) {
                        cursor.moveToNext();
                        continue;
                    }
                    boolean sender = serverMessageType > 2;
                    long timeStamp = cursor.getLong(3);
                    if (timeStamp < 0) {
                        // remove leading minus
                        timeStamp = -timeStamp;
                    }
                    CharSequence preview = getMessagePreview(context, buddy, sender, msg);
                    String parsedMsg = preview != null ? preview.toString() : "";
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


    private static byte[] buildRecentSessionsPayload(final Context context) {
        try {
            Uri uri = RecentProviderUris.CONTENT_URI.buildUpon()
                    .build();
            android.database.Cursor udidCursor = context.getContentResolver().query(
                    uri,
                    RecentColumns.PROJECTION, null, null, null
            );
            int count = udidCursor.getCount();
            JSONArray jsonArray = new JSONArray();
            udidCursor.moveToFirst();

            while (!udidCursor.isAfterLast()) {
                long buddyUdid =
                        udidCursor.getLong(udidCursor.getColumnIndex("_id"));
                String udid = String.valueOf(buddyUdid);
                Buddy buddy = BuddyRepository.findBuddy(context.getContentResolver(), udid);
                if (buddy == null) {
                    buddy = new Buddy(udid, "", 1);
                }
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
                Cursor chatCursor = context.getContentResolver().query(
                        ChatProviderUris.CONTENT_URI,
                        ChatActivity.PROJECTION, "title=" + buddy.getUid().hashCode(), null, "_id DESC");
                String timestamp = null;
                if (chatCursor != null) {
                    boolean hasCons = false;
                    if (chatCursor.moveToFirst()) {
                        short serverMessageType = -1;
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
                            isMyMsg = (serverMessageType > 2);
                            int msgSerial = MessageTypes.getMessageType(fileId);
                            CharSequence preview = getMessagePreview(context, buddy, isMyMsg, fileId);
                            message = preview != null ? preview.toString() : "";
                            timestamp = NetworkUtil.formatElapsed(timeStamp, System.currentTimeMillis()).toString();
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
        switch (MessageTypes.getMessageType(msg)) {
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
                content = MessageTypes.getPreviewText(context, msg);
                break;
            case 13:
                try {
                    return com.melrabex.chatroulette.structs.CustomMessage.parse(msg).getSummary();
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
                String act = MessageTypes.getContent(msg);
                String[] arr1 = act.split("_");
                if (arr1[0].equals("rl")) {
                    Buddy buddy1 = AppSession.getBuddy(context, arr1[1]);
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
                    final JSONObject json = new JSONObject(MessageTypes.getContent(msg));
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
