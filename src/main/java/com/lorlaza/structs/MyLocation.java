/*
 * Place record that can travel through a Parcel or Java serialization, holding coordinates, a name
 * and two optional area fields. Equality needs equal name, area and region and coordinates within
 * 0.0001 of each other, while hashCode uses only the name and area, which equal instances always
 * share. The Parcel constructor must read fields in the same order writeToParcel writes them.
 */
package com.lorlaza.structs;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class MyLocation implements Parcelable, Serializable {

	public double latitude;
	public double longitude;
	public String name;
	public final String area;
	public final String region;

	@Override
	public final boolean equals(final Object o) {
		// name is dereferenced without a null check, so equals and hashCode both expect it to be
		// set.
		if (!(o instanceof MyLocation)) {
			return false;
		}
		final MyLocation l = (MyLocation) o;
		// 比较名字
		if (!this.name.equals(l.name)) {
			return false;
		}
		// 比较地区
		if (this.area == null ? l.area != null : !this.area.equals(l.area)) {
			return false;
		}
		// 比较区域
		if (this.region == null ? l.region != null : !this.region.equals(l.region)) {
			return false;
		}
		// 比较纬度
		if (Math.abs(this.latitude - l.latitude) > 0.0001f) {
			return false;
		}

		// 比较经度
		if (Math.abs(this.longitude - l.longitude) > 0.0001f) {
			return false;
		}
		return true;
	}

	@Override
	public final int hashCode() {
		// An empty area or the literal string "null" hashes like a missing area, on the name
		// alone.
		if (this.area == null || this.area.length() == 0 || this.area.equals("null")) {
			return this.name.hashCode();
		}
		return new String(this.name + "_" + this.area).hashCode();
	}

	@Override
	public final String toString() {
		final StringBuilder sb = new StringBuilder();
		// Longitude comes first: latitude 30.5 and longitude 120.1 print as "120.1,30.5".
		sb.append(longitude).append(',').append(latitude);
		return sb.toString();
	}

	/**
	 * Reads latitude, longitude, name, area and region, the exact order writeToParcel uses;
	 * changing one side alone shifts every later field.
	 */
	public MyLocation(final Parcel p) {
		this.latitude = p.readDouble();
		this.longitude = p.readDouble();
		this.name = p.readString();
		this.area = p.readString();
		this.region = p.readString();
	}

	public static final Creator<MyLocation> CREATOR = new Creator() {
		public final MyLocation createFromParcel(Parcel p) {
			return new MyLocation(p);
		}

		public final MyLocation[] newArray(int size) {
			return new MyLocation[size];
		}
	};

	public final void writeToParcel(final Parcel p, int flag) {
		p.writeDouble(this.latitude);
		p.writeDouble(this.longitude);
		p.writeString(this.name);
		p.writeString(this.area);
		p.writeString(this.region);
	}

	@Override
	public final int describeContents() {
		return 0;
	}
}
