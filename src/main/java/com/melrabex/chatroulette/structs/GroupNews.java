package com.melrabex.chatroulette.structs;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Group entry parsed from a JSON string. "_id", "des" and "ts" are required; the other keys fall
 * back to defaults.
 */
public class GroupNews implements Parcelable {

    private final long statusTime;
    private final long timestamp;

    private final String id;
    private final String description;
    private final ArrayList<String> members;
    private final MyLocation location;

    private final String label;

    public GroupNews(String s) throws JSONException {
        JSONObject joAll = new JSONObject(s);
        id = joAll.getString("_id");
        description = joAll.getString("des");

        if (joAll.has("sts")) {
            statusTime = joAll.getLong("sts");
        } else {
            statusTime = 0;
        }
        if (joAll.has("lc")) {
            JSONArray jaLocation = joAll.getJSONArray("lc");
            // "lc" holds longitude at index 0 and latitude at index 1. When "lc" is present, "ln"
            // is also required, or a JSONException is thrown.
            location = new MyLocation(jaLocation.getDouble(1), jaLocation.getDouble(0), "", "", joAll.getString("ln"));
        } else {
            location = null;
        }
        members = new ArrayList<String>();
        if(joAll.has("mem")) {
            JSONArray jaGroupMembers = joAll.getJSONArray("mem");

            final int siz = jaGroupMembers.length();
            for (int i = 0; i < siz; i++) {
                members.add(jaGroupMembers.getString(i));
            }
        }
        // "ts" is required. A missing value throws here, after the earlier fields were read.
        timestamp = joAll.getLong("ts");
        if (joAll.has("h")) {
            label = joAll.getString("h");
        } else {
            // Fallback label used when "h" is absent.
            label = "10003";
        }
    }


    public long getStatusTime() {
        return statusTime;
    }


    public String getLabel() {
        return label;
    }


    public String getDescription() {
        return description;
    }


    public String getId() {
        return id;
    }


    public MyLocation getLocation() {
        return location;
    }

    public boolean equals(Object o) {
        // Equality depends only on id.
        return id.equals(((GroupNews) o).id);
    }


    /**
     * Get member list if available. If no such member list available
     * this function will return an empty ArrayList instead of NULL.
     *
     * @return member list. Maybe an empty ArrayList. Never NULL
     */
    public ArrayList<String> getMembers() {
        return members;
    }


    public long getTimestamp() {
        return timestamp;
    }

    public boolean isStatusActive() {
        // A missing "sts" leaves statusTime at 0, which counts as inactive.
        return statusTime > 0;
    }


    public int describeContents() {
        return 0;
    }


    /**
     * The write order must match GroupNews(Parcel) exactly.
     */
    public void writeToParcel(Parcel parcel, int n) {
        parcel.writeString(id);
        parcel.writeString(description);
        parcel.writeLong(timestamp);
        parcel.writeLong(statusTime);
        parcel.writeList(members);
        parcel.writeString(label);
        // Location is written only when present. A preceding flag tells the reader whether
        // it follows.
        parcel.writeInt(location != null ? 1 : 0);
        if (location != null) {
            location.writeToParcel(parcel, n);
        }
    }

    public static final Parcelable.Creator<GroupNews> CREATOR = new Parcelable.Creator() {

        /**
         * Create a new instance of the Parcelable class, instantiating it
         * from the given Parcel whose data had previously been written by
         * {@link Parcelable#writeToParcel Parcelable.writeToParcel()}.
         *
         * @param parcel The Parcel to read the object's data from.
         * @return Returns a new instance of the Parcelable class.
         */
        public Object createFromParcel(Parcel parcel) {
            return new GroupNews(parcel);
        }


        /**
         * Create a new array of the Parcelable class.
         *
         * @param n
         * @return Returns an array of the Parcelable class, with every entry
         * initialized to null.
         */
        public Object[] newArray(int n) {
            return new GroupNews[n];
        }
    };


    GroupNews(Parcel parcel) {
        id = parcel.readString();
        description = parcel.readString();
        timestamp = parcel.readLong();
        statusTime = parcel.readLong();
        members = parcel.readArrayList(String.class.getClassLoader());
        label = parcel.readString();
        // A flag after the label tells whether a MyLocation follows.
        if(parcel.readInt() != 0) {
            location = new MyLocation(parcel);
        } else {
            location = null;
        }
    }

    // ---- The names other versions of the group news screens use. ----

    /** The poster's id ("h"), the key of the buddy lookup. */
    public String description() {
        return label;
    }

    public String getOwner() {
        return label;
    }

    public String getTitle() {
        return description;
    }
}
