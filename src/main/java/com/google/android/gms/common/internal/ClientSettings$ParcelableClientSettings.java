/*
 * Holds client settings (two strings, two ints and a string list) that can be written to an
 * Android Parcel. The constructor copies the list in, the getters read the fields back, and
 * writeToParcel hands serialization to ParcelableClientSettingsCreator, which is also exposed as
 * field a.
 */
package com.google.android.gms.common.internal;

import android.os.Parcel;

import com.google.android.gms.common.internal.safeparcel.SafeParcelable;

import java.util.ArrayList;
import java.util.List;

public final class ClientSettings$ParcelableClientSettings implements SafeParcelable {
    public static final ParcelableClientSettingsCreator a = new ParcelableClientSettingsCreator();
    private final String f;
    private final int e;
    private final List<String> d = new ArrayList();
    private final int b;
    private final String c;

    ClientSettings$ParcelableClientSettings(final int b, final String c, final List<String> list, final int e, final String f) {
        this.b = b;
        this.c = c;
        // addAll copies the elements, so later changes to the caller's list don't reach this
        // object; a null list throws NullPointerException.
        this.d.addAll(list);
        this.e = e;
        this.f = f;
    }

    public final String a() {
        return this.c;
    }

    public final int b() {
        return this.e;
    }

    public final String c() {
        return this.f;
    }

    // Returns a copy so callers cannot modify the stored list.
    public final List<String> d() {
        return new ArrayList<>(this.d);
    }

    public final int describeContents() {
        // Zero reports no special contents such as file descriptors.
        return 0;
    }

    public final int e() {
        return this.b;
    }

    public final void writeToParcel(final Parcel parcel, final int n) {
        ParcelableClientSettingsCreator.writeToParcel(this, parcel);
    }
}
