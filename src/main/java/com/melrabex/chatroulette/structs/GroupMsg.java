package com.melrabex.chatroulette.structs;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One group chat message as the group providers store it (title = group id, note = content,
 * sender, created, mid, myself type) and as the service hands it to the screens over binder.
 * The other names the screens read (groupId, content, userId, time, id) hold the same values.
 */
public class GroupMsg implements Parcelable {

    public final String title;
    public final String note;
    public final String sender;
    public final long created;
    public final long mid;
    /** 1 for a received message, 6 for the user's own (the "myself" column). */
    public final short type;

    public final String groupId;
    public final String content;
    public final String userId;
    public final long time;
    public final long id;

    public GroupMsg(String title, String note, String sender, long created, long mid, short type) {
        this.title = title;
        this.note = note;
        this.sender = sender;
        this.created = created;
        this.mid = mid;
        this.type = type;
        this.groupId = title;
        this.content = note;
        this.userId = sender;
        this.time = created;
        this.id = mid;
    }

    GroupMsg(Parcel in) {
        this(in.readString(), in.readString(), in.readString(), in.readLong(), in.readLong(),
                (short) in.readInt());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Same order as GroupMsg(Parcel) reads.
        dest.writeString(title);
        dest.writeString(note);
        dest.writeString(sender);
        dest.writeLong(created);
        dest.writeLong(mid);
        dest.writeInt(type);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<GroupMsg> CREATOR = new Creator<GroupMsg>() {
        @Override
        public GroupMsg createFromParcel(Parcel in) {
            return new GroupMsg(in);
        }

        @Override
        public GroupMsg[] newArray(int size) {
            return new GroupMsg[size];
        }
    };
}
