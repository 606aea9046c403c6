/*
 * Holds another user's profile as parsed from the server's JSON: the shared UserProfile fields
 * plus a last-seen time, a flags word and the user's groups. Before UserProfile.fromJson reads the
 * JSON, parse may change the caller's object, adding a placeholder nickname and dropping the
 * location when the flags ask for it. Many short getters map other names onto the same underlying
 * fields, so several of them return the same value. The Parcel form appends lastSeen, flags and
 * groups after the base fields, and they are read back in that order.
 */
package com.melrabex.chatroulette.structs;

import android.app.Activity;
import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.velbetro.sayhi.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OthersProfile extends UserProfile implements Parcelable {

    /**
     * Starts at 1, so a profile without "ls" is not shown as removed by getDisplayName, which
     * treats 0 or less as removed.
     */
    private long lastSeen = 1;
    private long flags;
    /**
     * Final, so every constructor must assign it; parse fills it from "d".
     */
    private final ArrayList<Group> groups;

    private OthersProfile(JSONObject account) throws JSONException {
        super(account);
        groups = new ArrayList<>();
    }

    public static OthersProfile parse(JSONObject ja)
            throws JSONException {
        OthersProfile af;
        // With "h", the JSON constructor is used, after a missing "n" is filled with "Unknown" in
        // the caller's object. Without "h", the empty constructor is used and the shared fields
        // come only from UserProfile.fromJson.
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
                // Each group entry must carry "_id", "n" and "img"; a missing one throws
                // JSONException and ends the whole parse.
                final JSONObject jag = groups.getJSONObject(i);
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
        // Stays ">18" when birthday is -1 or when calculateAge throws.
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
     * getLevel and getScore both return the shared points field.
     */
    public int getLevel() {
        return points;
    }


    public long getFlags() {
        return flags;
    }

    @Override
    public String getDisplayName(final Context activity) {
        // Removal is tested before the private flag, so a removed account shows "ACCOUNT REMOVED"
        // even when that flag is set; otherwise Buddy.isPrivateFlag on updateTime chooses the
        // banned text.
        if (lastSeen <= 0) {
            return "ACCOUNT REMOVED";
        } else if (Buddy.isPrivateFlag(updateTime)) {
            return activity.getString(R.string.account_banned);
        } else
            return nickname;
    }


    @Override
    public synchronized void writeToParcel(final Parcel parcel, int arg1) {
        // The order must match the Parcel constructor: base fields, lastSeen, flags, then the
        // group list.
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
        // Group's class loader lets readArrayList rebuild the Group entries that writeList wrote.
        groups = parcel.readArrayList(Group.class.getClassLoader());
    }


    @Override
    public int describeContents() {
        return 0;
    }


    // ---- The names other versions of the profile screens give these members. ----

    /** The online state other versions read; 0 means visible. */
    public int state;

    /**
     * getId and getUserId both return getUid(); in the same way, getNote and getRank both return
     * getGender(), and getPrivacy and getVerifyInfo both return flags.
     */
    public String getId() {
        return getUid();
    }

    public String getUserId() {
        return getUid();
    }

    public String getNickname() {
        return nickname;
    }

    public String getName(final Context context) {
        return getDisplayName(context);
    }

    public String getAvatar() {
        return avatarUrl;
    }

    public String getIconLink() {
        return avatarUrl;
    }

    /** The gender, which that version's Buddy constructor takes third. */
    public int getNote() {
        return getGender();
    }

    public int getRank() {
        return getGender();
    }

    /** The user type word ("ut"), which Buddy keeps as its flags. */
    public long getProfileFlags() {
        return updateTime;
    }

    public long getPrivacy() {
        return flags;
    }

    /**
     * getActiveTime and getLastOnline both return lastSeen, so a removed account reads 0 or less
     * here too.
     */
    public long getActiveTime() {
        return lastSeen;
    }

    public long getLastOnline() {
        return lastSeen;
    }

    /** 1 while the hide-location (privacy) bit of the profile flags is set, else 0. */
    public int getOnlineState() {
        // Tests the same bit that parse uses to drop "lc": flags 0x2000000000 gives 1, and flags 0
        // gives 0.
        return (flags & 0x2000000000L) != 0 ? 1 : 0;
    }

    /** -1 without a status message; else 0, as the profile carries no status time. */
    public long getStatusTime() {
        // Any non-empty signature gives 0, so the result only tells whether a status message
        // exists.
        return signature == null || signature.length() == 0 ? -1L : 0L;
    }

    public String getStatus() {
        return signature;
    }

    public String getStatusMessage() {
        return signature;
    }

    public String getInfo() {
        return description;
    }

    public int getScore() {
        return points;
    }

    public int getCategory() {
        return getIndex();
    }

    public long getSnsInfo() {
        return serialNumber;
    }

    public long getVerifyInfo() {
        return flags;
    }

    /** The residence the user entered ("rs", kept as relationship); "cy" is the company. */
    public String getResidence() {
        return relationship;
    }

    public String getCoverName() {
        final String bg = getBackgroundUrl();
        // A null background URL becomes "", so callers can use the result without a null check.
        return bg == null ? "" : bg;
    }

    public String getVoiceFile() {
        return getVoiceKey();
    }

    public List<Group> getGroups() {
        return groups;
    }

    /** The photo of the first group that has one, "" when none. */
    public String getGroupThumbnail() {
        for (final Group g : groups) {
            // Groups with an empty image name are skipped; the first non-empty one in list order
            // is returned.
            if (g.getImageName().length() > 0) {
                return g.getImageName();
            }
        }
        return "";
    }

    // The numbered details of the older profile screen, in the order the newer screen lists them.
    public String getDetail4(final Context c) { return getAstroSign(c); }
    /**
     * Each getDetailN passes straight through to the matching getter and takes a Context or an
     * Activity only when that getter needs one.
     */
    public String getDetail5() { return getFashionStyle(); }
    public String getDetail6(final Context c) { return getBloodType(c); }
    public String getDetail7(final Context c) { return getHeight(c); }
    public String getDetail8(final Context c) { return getBodyType(c); }
    public String getDetail9(final Activity a) { return getEthnicity(a); }
    public String getDetail10(final Activity a) { return getHairColor(a); }
    public String getDetail11(final Activity a) { return getEyeColor(a); }
    public String getDetail12() { return getCharacter(); }
    public String getDetail13(final Activity a) { return getMaritalStatus(a); }
    public String getDetail14(final Activity a) { return getChildren(a); }
    public String getDetail15() { return getHobby(); }
    public String getDetail16(final Activity a) { return getSmoking(a); }
    public String getDetail17() { return getJob(); }
    public String getDetail18(final Activity a) { return getDrinking(a); }
    public String getDetail19(final Activity a) { return getDiet(a); }
    public String getDetail20(final Activity a) { return getAcademic(a); }
    public String getDetail21() { return getDescription(); }
    public String getDetail22() { return getResidence(); }
    public String getDetail23() { return getSchool(); }
    public String getDetail24(final Activity a) { return getAnnualIncome(a); }
    public String getDetail25() { return getCountry(); }

}
