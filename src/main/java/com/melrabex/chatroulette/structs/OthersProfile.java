package com.melrabex.chatroulette.structs;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.velbetro.sayhi.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OthersProfile extends UserProfile implements Parcelable {

    /**
     * Starts at 1 so a profile without "ls" is not shown as removed, because getDisplayName treats
     * values <= 0 as removed.
     */
    private long lastSeen = 1;
    private long flags;
    private final ArrayList<Group> groups;

    private OthersProfile(JSONObject account) throws JSONException {
        super(account);
        groups = new ArrayList<>();
    }

    public static OthersProfile parse(JSONObject ja)
            throws JSONException {
        OthersProfile af;
        // Only input with "h" gets a full profile. A missing "n" is written as "Unknown" into the
        // caller's JSON. Without "h", only defaults plus UserProfile.fromJson apply.
        if (ja.has("h")) {
            if (ja.has("n")) {
                af = new OthersProfile(ja);
            } else {
                ja.put("n", "Unknown");
                af = new OthersProfile(ja);
            }
        } else {
            af = new OthersProfile();
        }

        if (ja.has("ls")) {
            af.lastSeen = ja.getLong("ls");
        }

        if (ja.has("j")) {
            af.flags = ja.getLong("j");
            // hide the location when this flag bit is set
            if ((af.flags & 0x2000000000L) != 0) {
                if (ja.has("lc")) {
                    try {
                        ja.remove("lc");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        if (ja.has("d")) {
            final JSONArray groups = ja.getJSONArray("d");
            final int siz = groups.length();
            for (int i = 0; i < siz; ++i) {
                final JSONObject jag = groups.getJSONObject(i);
                // Every group entry needs "_id", "n" and "img", or a JSONException is thrown.
                Group g = Group.ofId(jag.getString("_id"));
                g.setName(jag.getString("n"));
                g.setImageName(jag.getString("img"));
                af.groups.add(g);
            }
        }
        UserProfile.fromJson(af, ja);
        return af;
    }

    public String getAgeLabel() {
        // Shown when the birthday is unset or the age calculation throws.
        String ageLabel = ">18";
        try {
            if (birthday != -1L) {
                ageLabel = String.valueOf(calculateAge(birthday));
            }
        } catch (Exception ignored) {
        }
        return ageLabel;
    }


    public long getLastSeen() {
        return lastSeen;
    }


    /**
     * The level is the inherited points value.
     */
    public int getLevel() {
        return points;
    }


    public long getFlags() {
        return flags;
    }

    @Override
    public String getDisplayName(final Context activity) {
        // The removed check takes priority over the banned check.
        if (lastSeen <= 0) {
            return "ACCOUNT REMOVED";
        } else if (Buddy.isPrivateFlag(updateTime)) {
            return activity.getString(R.string.account_banned);
        } else
            return nickname;
    }


    @Override
    public synchronized void writeToParcel(final Parcel parcel, int arg1) {
        // Parent fields come first, then lastSeen, flags and groups. OthersProfile(Parcel) reads
        // in this same order.
        writeToParcel2(parcel);
        parcel.writeLong(lastSeen);
        parcel.writeLong(flags);
        parcel.writeList(groups);
    }

    public static final Parcelable.Creator<OthersProfile> CREATOR = new Parcelable.Creator() {

        @Override
        public OthersProfile createFromParcel(Parcel parcel) {
            synchronized (this) {
                return new OthersProfile(parcel);
            }
        }


        @Override
        public OthersProfile[] newArray(int i) {
            synchronized (this) {
                return new OthersProfile[i];
            }
        }
    };

    private OthersProfile() {
        groups = new ArrayList<>();
    }

    OthersProfile(final Parcel parcel) {
        readFromParcel(parcel);
        lastSeen = parcel.readLong();
        flags = parcel.readLong();
        groups = parcel.readArrayList(Group.class.getClassLoader());
    }


    @Override
    public int describeContents() {
        return 0;
    }

}
