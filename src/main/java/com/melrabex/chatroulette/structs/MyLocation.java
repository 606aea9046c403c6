/*
 * Models a coordinate pair with three optional place strings and an optional country code, built
 * from the constructor, from the server's JSON or from a Parcel. Every path ends in setAliases,
 * which copies the strings and the coordinate text into the public alias fields, so those fields
 * match the primary ones only as of construction. JSON stores the pair as an "lc" array in
 * longitude, latitude order, while the Parcel stores latitude first; the writer and reader of each
 * form must keep the same order. Points near (0,0) or (-1,-1) count as unset.
 */
package com.melrabex.chatroulette.structs;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.math.BigDecimal;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds a pair of location in double mode
 */
public class MyLocation implements Parcelable, Serializable {


    public double latitude;
    public double longitude;
    public final String title;
    public final String address;
    public final String info;
    // Other versions name the three strings city, region and country (callers build
    // new MyLocation(lat, lng, city, region, country)); name is the title, position the coordinates.
    public String city, region, country, name, position;
    // ISO country code from the server's "cc" key, null while unknown.
    public String countryCode;

    public MyLocation(double latitude, double longitude, String title, String address, String info) {
        // Rounds half-up to 7 decimal places, so 1.23456789 is stored as 1.2345679; the Parcel
        // constructor takes the values exactly as written and does not round.
        this.latitude = new BigDecimal(latitude).setScale(7, BigDecimal.ROUND_HALF_UP).doubleValue();
        this.longitude = new BigDecimal(longitude).setScale(7, BigDecimal.ROUND_HALF_UP).doubleValue();
        // Nulls become "" so that equals and hashCode can call methods on all three strings.
        this.title = title != null ? title : "";
        this.address = address != null ? address : "";
        this.info = info != null ? info : "";
        setAliases();
    }

    /**
     * Must run after the coordinates and strings are set, because position is derived from them;
     * later writes to the public latitude or longitude leave position unchanged.
     */
    private void setAliases() {
        city = name = title;
        region = address;
        country = info;
        position = toCoordinateString();
    }

    /** The name Buddy and other versions use for fromJson; also reads the country code. */
    public static MyLocation fromJSON(JSONObject jo) throws JSONException {
        final MyLocation loc = fromJson(jo);
        // optString with a null fallback leaves countryCode null when "cc" is missing, and
        // writeJSON then leaves it out.
        loc.countryCode = jo.optString("cc", null);
        return loc;
    }

    /** The name Buddy uses for toJson; also writes the country code. */
    public JSONObject writeJSON(JSONObject jo) {
        toJson(jo);
        if (countryCode != null) {
            try {
                jo.put("cc", countryCode);
            } catch (JSONException ignored) {
            }
        }
        return jo;
    }

    /** The "lng,lat" form the requests send as "lc". */
    public String toParamString() {
        return toCoordinateString();
    }

    public boolean isEmpty() {
        return isUnset();
    }

    public boolean isInvalid() {
        return isUnset();
    }

    /** Unset, with no place name either. */
    public boolean isUnknown() {
        return isUnset() && title.length() == 0;
    }

    /** The hidden location is the marker (-1,-1) that Buddy and OthersProfile write. */
    public boolean isHidden() {
        // The tolerance is 0.001 on each axis, so (-1.0004, -0.9995) counts as hidden while (-1,
        // 0) does not.
        return Math.abs(this.latitude + 1) < 0.001f && Math.abs(this.longitude + 1) < 0.001f;
    }



    public static MyLocation fromJson(JSONObject jo) throws JSONException {
        // The array is [longitude, latitude]; getDouble throws JSONException when "lc" or either
        // entry is missing.
        JSONArray locs = jo.getJSONArray("lc");
        double longitude = locs.getDouble(0);
        double latitude = locs.getDouble(1);
        String title;
        String address;
        String info;
        // Address and info are read only when the place name "c" exists, which matches toJson
        // writing them only under a non-empty title.
        if (jo.has("c")) {
            title = jo.getString("c");
            if(jo.has("a"))  {
                address = jo.getString("a");
            } else {
                address = "";
            }
            if(jo.has("i")) {
                info = jo.getString("i");
            } else {
                info = "";
            }
        } else {
            info = title = address = "";
        }
        return new MyLocation(latitude, longitude, title, address, info);
    }

    /**
     * Check if this object point to 0,0 or -1,-1.
     *
     * @return
     */

    public boolean isUnset() {
        // Example: (0.0005, -0.0002) is unset by the second test, and (-1.0002, -0.9999) by the
        // first; isEmpty and isInvalid give the same answer.
        return (Math.abs(this.latitude + 1) < 0.001f && Math.abs(this.longitude + 1) < 0.001f)
                || (Math.abs(this.latitude) < 0.001 && Math.abs(this.longitude) < 0.001);
    }


    public JSONObject toJson(JSONObject jo) {
        try {
            final JSONArray ja = new JSONArray();
            ja.put(this.longitude);
            ja.put(this.latitude);
            jo.put("lc", ja);
            // Address and info are written only under a non-empty title, so a location with an
            // empty title loses them in a toJson then fromJson round trip.
            if (title != null && title.length() > 0) {
                jo.put("c", title);
                if (address != null && address.length() > 0) {
                    jo.put("a", address);
                }
                if (info != null && info.length() > 0) {
                    jo.put("i", info);
                }
            }
        } catch (Exception e) {
            // On failure the partly filled jo is still returned.
            e.printStackTrace();
        }

        return jo;
    }


    public String toCoordinateString() {
        // Longitude comes first, so longitude 2.35 and latitude 48.85 give "2.35,48.85"; toString
        // and toParamString produce the same text.
        return this.longitude + "," + this.latitude;
    }


    @Override
    public boolean equals(Object o) {
        // Precondition: o is a non-null MyLocation, because the cast and the field reads are not
        // checked.
        MyLocation loc = (MyLocation) o;
        if (!title.equals(loc.title)) return false;
        if (!address.equals(loc.address)) return false;
        if (!info.equals(loc.info)) return false;
        // Coordinates match within about 1e-4, so 10.00005 equals 10.0001, while the three strings
        // must match exactly.
        if (Math.abs(latitude - loc.latitude) > 1e-4f) return false;
        return !(Math.abs(longitude - loc.longitude) > 1e-4f);
    }


    @Override
    public int hashCode() {
        if ((address != null && address.length() != 0 && !address.equals("null"))) {
            // Coordinates are left out, so locations that equals treats as equal (same title and
            // address) hash alike; an address of "" or "null" falls back to the title alone.
            return new String(title + "_" + address).hashCode();
        } else {
            return title.hashCode();
        }
    }


    @Override
    public String toString() {
        return this.longitude + "," + this.latitude;
    }


    @Override
    public int describeContents() {
        return 0;
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order must match the Parcel constructor: latitude, longitude, title, address, info,
        // countryCode.
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
        dest.writeString(title);
        dest.writeString(address);
        dest.writeString(info);
        dest.writeString(countryCode);

    }

    public MyLocation(Parcel in) {
        latitude = in.readDouble();
        longitude = in.readDouble();
        title = in.readString();
        address = in.readString();
        info = in.readString();
        countryCode = in.readString();
        // The aliases are not parceled; they are rebuilt from the fields just read.
        setAliases();
    }

    public static final Parcelable.Creator<MyLocation> CREATOR = new Parcelable.Creator() {
        public MyLocation createFromParcel(Parcel in) {
            return new MyLocation(in);
        }


        public MyLocation[] newArray(int size) {
            return new MyLocation[size];
        }
    };

}
