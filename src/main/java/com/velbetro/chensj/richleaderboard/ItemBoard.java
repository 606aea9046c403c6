package com.velbetro.chensj.richleaderboard;

import android.os.Parcel;
import android.os.Parcelable;

import com.melrabex.chatroulette.structs.Buddy;

/** One leaderboard row: the buddy's id, name and avatar, the gender that picks its default avatar, and the row's score. */
public class ItemBoard implements Parcelable {
    public final String hiNo;
    public final String name;
    public final String avatar;
    public final int avatarType;
    public final long score;

    public ItemBoard(Buddy b, Long score) {
        hiNo = b.getId();
        name = b.getAccountName();
        avatar = b.getAvatar();
        avatarType = b.getGender();
        this.score = score;
    }

    private ItemBoard(Parcel in) {
        hiNo = in.readString();
        name = in.readString();
        avatar = in.readString();
        avatarType = in.readInt();
        score = in.readLong();
    }

    // The leaderboard broadcast carries the rows as parcels.
    public static final Creator<ItemBoard> CREATOR = new Creator<ItemBoard>() {
        @Override
        public ItemBoard createFromParcel(Parcel in) {
            return new ItemBoard(in);
        }

        @Override
        public ItemBoard[] newArray(int size) {
            return new ItemBoard[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(hiNo);
        out.writeString(name);
        out.writeString(avatar);
        out.writeInt(avatarType);
        out.writeLong(score);
    }
}
