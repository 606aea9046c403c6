/*
 * Holds a snapshot of one buddy for a board list and carries it between Android components as a
 * Parcelable. The public constructor copies fields from a Buddy plus a caller-supplied time. It
 * turns a null avatar or an empty description into "" and an empty age into 0. writeToParcel and
 * the Parcel constructor then move the seven fields in one fixed order.
 */
package com.velbetro.sayhi.profile.superstar;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.melrabex.chatroulette.structs.Buddy;

public class ItemBoard implements Parcelable {
    public final String buddyId;
    public final long timestamp, lastSeen;
    public final String description;
    public String imageUrl;
    public String nickname;
    public int age;

    /**
     * The Long time is unboxed into timestamp, so passing null throws NullPointerException.
     */
    public ItemBoard(Buddy b, Long time) {
        buddyId = b.getId();
        nickname=b.getNickname();
        // The buddy gives its age as text, empty when unknown (0 here).
        age = b.getAge().length() == 0 ? 0 : Integer.parseInt(b.getAge());
        final String avatarUrl = b.getImageUrl();
        if (null != avatarUrl) {
            imageUrl = avatarUrl;
        } else {
            imageUrl = "";
        }
        timestamp = time;
        lastSeen = b.getLastSeen();
        String desc = b.getDescription();
        if (TextUtils.isEmpty(desc)) {
            desc = "";
        }
        this.description = desc;
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        // The write order here must match the reads in the Parcel constructor; swapping two writes
        // would hand later fields the wrong values.
        dest.writeString(buddyId);
        dest.writeString(nickname);
        dest.writeInt(age);
        dest.writeString(imageUrl);
        dest.writeLong(timestamp);
        dest.writeLong(lastSeen);
        dest.writeString(description);
    }


    ItemBoard(Parcel in) {
        buddyId = in.readString();
        nickname = in.readString();
        age = in.readInt();
        imageUrl = in.readString();
        timestamp = in.readLong();
        lastSeen = in.readLong();
        description = in.readString();
    }

    /**
     * Android looks up this static field by the name CREATOR to rebuild instances from a Parcel.
     */
    public static final Creator<ItemBoard> CREATOR = new Creator() {
        @Override
        public ItemBoard createFromParcel(Parcel source) {
            return new ItemBoard(source);
        }

        @Override
        public ItemBoard[] newArray(int size) {
            return new ItemBoard[size];
        }
    };
}
