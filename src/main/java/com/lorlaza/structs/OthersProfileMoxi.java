/*
 * Profile of another user that travels through a Parcel: writeToParcel writes the base profile
 * fields and then the update time, and the Parcel constructor reads them back in that same order.
 * The CREATOR rebuilds instances from a Parcel and allocates arrays for Android's Parcelable
 * handling.
 */
package com.lorlaza.structs;

import android.os.Parcel;
import android.os.Parcelable;

import jd.BaseProfile;

public class OthersProfileMoxi extends BaseProfile implements Parcelable {

    /**
     * Update time, carried as the last long after the base fields.
     */
    private long mUpdateTime;

	private OthersProfileMoxi() throws Exception {
    }

    public final synchronized void writeToParcel(Parcel parcel, int flags) {
        writeBaseFields(parcel);
        parcel.writeLong(mUpdateTime);
    }

    OthersProfileMoxi(final Parcel parcel) {
        super(0);
        readBaseFields(parcel);
        mUpdateTime = parcel.readLong();
    }

    public final int describeContents() {
        return 0;
    }

    public static final Creator<OthersProfileMoxi> CREATOR = new Creator<OthersProfileMoxi>() {

        @Override
        public final OthersProfileMoxi createFromParcel(Parcel parcel) {
            synchronized (this) {
                return new OthersProfileMoxi(parcel);
            }
        }

        public final OthersProfileMoxi[] newArray(int len) {
            synchronized (this) {
                return new OthersProfileMoxi[len];
            }
        }
    };
}
