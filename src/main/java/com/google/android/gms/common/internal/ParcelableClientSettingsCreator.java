package com.google.android.gms.common.internal;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/** Writes and reads ClientSettings$ParcelableClientSettings in its field order (b, c, d, e, f). */
public final class ParcelableClientSettingsCreator implements Parcelable.Creator<ClientSettings$ParcelableClientSettings> {

    static void writeToParcel(ClientSettings$ParcelableClientSettings s, Parcel parcel) {
        parcel.writeInt(s.e());
        parcel.writeString(s.a());
        parcel.writeStringList(s.d());
        parcel.writeInt(s.b());
        parcel.writeString(s.c());
    }

    @Override
    public ClientSettings$ParcelableClientSettings createFromParcel(Parcel parcel) {
        int b = parcel.readInt();
        String c = parcel.readString();
        ArrayList<String> d = new ArrayList<>();
        parcel.readStringList(d);
        int e = parcel.readInt();
        String f = parcel.readString();
        return new ClientSettings$ParcelableClientSettings(b, c, d, e, f);
    }

    @Override
    public ClientSettings$ParcelableClientSettings[] newArray(int size) {
        return new ClientSettings$ParcelableClientSettings[size];
    }
}
