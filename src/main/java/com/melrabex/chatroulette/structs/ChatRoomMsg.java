package com.melrabex.chatroulette.structs;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One event of the old chat room as the service passes it to the room screen ("chrl.dt"): its
 * type ("n" text, "ng" gift, "na" action, "nr" voice), room, sender, receiver, content, the
 * sender's buddy and stage position, the targets of an action and the voice file.
 */
public class ChatRoomMsg implements Parcelable {

    private final String roomId;
    private final String type;
    private final String from;
    private final String to;
    private final String content;
    private final String action;
    private final String voiceFile;
    private final int[] position;
    private final String[] targets;
    private final Buddy buddy;

    public ChatRoomMsg(String roomId, String type, String from, String to, String content,
                       String action, String voiceFile, int[] position, String[] targets, Buddy buddy) {
        this.roomId = roomId;
        this.type = type;
        this.from = from;
        this.to = to;
        this.content = content;
        this.action = action;
        this.voiceFile = voiceFile;
        this.position = position;
        this.targets = targets;
        this.buddy = buddy;
    }

    /** Reads a room event as the server sends it: "r", "t", "f", "o", "c", "a", "vf", "xy", "tg", "b". */
    public static ChatRoomMsg fromJson(JSONObject json) throws JSONException {
        final JSONArray xy = json.optJSONArray("xy");
        final int[] position = xy == null ? new int[]{0, 0} : new int[]{xy.optInt(0), xy.optInt(1)};
        final JSONArray tg = json.optJSONArray("tg");
        final String[] targets = new String[tg == null ? 0 : tg.length()];
        for (int i = 0; i < targets.length; i++) {
            targets[i] = tg.getString(i);
        }
        final JSONObject b = json.optJSONObject("b");
        return new ChatRoomMsg(json.getString("r"), json.getString("t"), json.optString("f", ""),
                json.optString("o", ""), json.optString("c", ""), json.optString("a", ""),
                json.optString("vf", ""), position, targets, b == null ? null : Buddy.createFromJSON(b));
    }

    public String getRoomId() {
        return roomId;
    }

    public String getType() {
        return type;
    }

    public String getFrom() {
        return from;
    }

    public String getTo() {
        return to;
    }

    public String getContent() {
        return content;
    }

    public String getAction() {
        return action;
    }

    public String getVoiceFile() {
        return voiceFile;
    }

    public int[] getPosition() {
        return position;
    }

    public String[] getTargets() {
        return targets;
    }

    public Buddy getBuddy() {
        return buddy;
    }

    ChatRoomMsg(Parcel in) {
        roomId = in.readString();
        type = in.readString();
        from = in.readString();
        to = in.readString();
        content = in.readString();
        action = in.readString();
        voiceFile = in.readString();
        position = in.createIntArray();
        targets = in.createStringArray();
        buddy = in.readInt() == 1 ? new Buddy(in) : null;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Same order as ChatRoomMsg(Parcel) reads; the buddy is preceded by a presence flag.
        dest.writeString(roomId);
        dest.writeString(type);
        dest.writeString(from);
        dest.writeString(to);
        dest.writeString(content);
        dest.writeString(action);
        dest.writeString(voiceFile);
        dest.writeIntArray(position);
        dest.writeStringArray(targets);
        if (buddy != null) {
            dest.writeInt(1);
            buddy.writeToParcel(dest, flags);
        } else {
            dest.writeInt(0);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ChatRoomMsg> CREATOR = new Creator<ChatRoomMsg>() {
        @Override
        public ChatRoomMsg createFromParcel(Parcel in) {
            return new ChatRoomMsg(in);
        }

        @Override
        public ChatRoomMsg[] newArray(int size) {
            return new ChatRoomMsg[size];
        }
    };
}
