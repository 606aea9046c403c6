/*
 * Holds the signed-in user's own profile: the shared UserProfile fields plus an email, a point
 * count and an expiry time. parse builds it from the server's JSON, setField changes one field
 * named by its short key, and countFilledFields scores how complete the profile is, counting
 * pending edits passed in as keys. The Parcel form appends the three extra fields after what
 * writeToParcel2 writes. The Parcel constructor reads them back in the same order after
 * readFromParcel.
 */
package com.melrabex.chatroulette.structs;

import android.os.Parcel;
import android.os.Parcelable;

import com.velbetro.sayhi.ServiceStub;

import common.utils.AppUtils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class MyProfile extends UserProfile implements Parcelable {

	private String email = "";
	private int points2;
	private long expireTime;
	
	private MyProfile(JSONObject account) throws JSONException {
		super(account);
	}
	
	/**
	 * A missing "em", "pts" or "et" leaves the defaults "", 0 and 0; the shared fields are filled
	 * by UserProfile.fromJson only after the three extras are read.
	 */
	public static UserProfile parse(JSONObject ja) throws JSONException {
		MyProfile af;
		af = new MyProfile(ja);

		if(ja.has("em")) {
			af.email = ja.getString("em");
		}
		
		if(ja.has("pts")) {
			af.points2 = ja.getInt("pts");
		}
		
		if(ja.has("et")) {
			af.expireTime = ja.getLong("et");
		}
		UserProfile.fromJson(af, ja);
		return af;
	}
	
	
	/**
	 * Scores completeness out of at most 100. Each filled field gives 3 points: two are always
	 * counted, and up to 22 more count when stored (not -1, or non-empty) or when ops holds the
	 * field's key, so pending edits count before they are saved. Photos add 10 for an avatar, 8
	 * when the static ServiceStub.currentChatId is non-empty, and 2 per hobby up to five. Example:
	 * with ops null and only the birthday and avatar set, count is 3, giving 9 + 10 = 19.
	 */
	public int countFilledFields(HashMap<String,String> ops) {
		int count = 0;
		// Always mandatory items comes as free
		count += 2;
		
		if(birthday != -1L || (ops != null && ops.containsKey("bir"))) {
			++count;
		}
		if(description != null && description.length() > 0 || (ops != null && ops.containsKey("des"))) {
			++count;
		}
		if(relationship != null && relationship.length() > 0 || (ops != null && ops.containsKey("rs"))) {
			++count;
		}
		
		if(annualIncome != -1 || (ops != null && ops.containsKey("ai"))) {
			++count;
		}
		
		if(job != null && job.length() > 0 || (ops != null && ops.containsKey("job"))) {
			++count;
		}
		if(country != null && country.length() > 0 || (ops != null && ops.containsKey("cy"))) {
			++count;
		}
		if(height != -1 || (ops != null && ops.containsKey("hei"))) {
			++count;
		}
		if(bodyType != -1 || (ops != null && ops.containsKey("bod"))) {
			++count;
		}
		if(ethnicity != -1 || (ops != null && ops.containsKey("ei"))) {
			++count;
		}
		if(hairColor != -1 || (ops != null && ops.containsKey("hr"))) {
			++count;
		}
		if(eyeColor != -1 || (ops != null && ops.containsKey("ey"))) {
			++count;
		}
		if(bloodType != -1 || (ops != null && ops.containsKey("blo"))) {
			++count;
		}
		if(maritalStatus != -1 || (ops != null && ops.containsKey("ma"))) {
			++count;
		}
		if(children != -1 || (ops != null && ops.containsKey("ci"))) {
			++count;
		}
		if(smoking != -1 || (ops != null && ops.containsKey("sk"))) {
			++count;
		}
		if(drinking != -1 || (ops != null && ops.containsKey("dk"))) {
			++count;
		}
		if(diet != -1 || (ops != null && ops.containsKey("di"))) {
			++count;
		}
		if(academic != -1 || (ops != null && ops.containsKey("ad"))) {
			++count;
		}
		if(school != null && school.length() > 0 || (ops != null && ops.containsKey("sc"))) {
			++count;
		}
		if(character != null && character.length() > 0 || (ops != null && ops.containsKey("cha"))) {
			++count;
		}
		if(fashionStyle != null && fashionStyle.length() > 0 || (ops != null && ops.containsKey("fas"))) {
			++count;
		}
		if(hobby != null && hobby.length() > 0 || (ops != null && ops.containsKey("hob"))) {
			++count;
		}

		int photos = 0;
		if(avatarUrl != null && avatarUrl.length() > 0) {
			photos += 10;
		}
		// This test reads a static value outside the profile, so the score can change even when
		// the profile does not.
		if(ServiceStub.currentChatId != null && ServiceStub.currentChatId.length() > 0) {
			photos += 8;
		}
		
		if(hobbies != null && hobbies.length > 0) {
			// Capped at five hobbies, so hobbies add at most 10 points.
			photos += Math.min(hobbies.length, 5) * 2;
		}
		return count * 3 + photos;
		
		
	}

	public int getPoints() {
		return points2;
	}
	
	/** The user type word ("ut"), the same one Buddy keeps as flags. */
	public long getProfileFlags() {
		// getProfileFlags and setUserType read and write the same updateTime field.
		return updateTime;
	}

	public void setUserType(final long userType) {
		this.updateTime = userType;
	}

	public long getExpireTime() {
		return expireTime;
	}

	/**
	 * The keys are the short keys countFilledFields looks up in ops, plus "n", "ii" and "em". An
	 * unknown key changes nothing, and a numeric field throws NumberFormatException when value is
	 * not a whole number.
	 */
	public void setField(final String field, final String value) {
		if(field.equals("n")) {
			nickname = value;
		} else
		if(field.equals("ii")) {
			this.index = Integer.valueOf(value);
		} else
		if(field.equals("em")) {
			this.email = value;
		} else
		if(field.equals("bir")) {
			// Setting the birthday also recomputes astroSign, so the two stay in step.
			this.birthday = Long.valueOf(value);
			this.astroSign = AppUtils.getZodiacIndex(birthday);
		} else			
		if(field.equals("blo")) {
			this.bloodType = Integer.valueOf(value);
		} else
		if(field.equals("bod")) {
			this.bodyType = Integer.valueOf(value);
		} else
		if(field.equals("cha")) {
			this.character = value;
		} else
		if(field.equals("des")) {
			this.description = value;
		} else
		if(field.equals("fas")) {
			this.fashionStyle = value;
		} else
		if(field.equals("hei")) {
			this.height = Integer.valueOf(value);
		} else
		if(field.equals("hob")) {
			this.hobby = value;
		} else			
		if(field.equals("job")) {
			this.job= value;
		} else
		if(field.equals("cy")) {
			this.country = value;
		} else
		if(field.equals("rs")) {
			this.relationship = value;
		} else
		if(field.equals("ei")) {
			this.ethnicity = Integer.valueOf(value);
		} else
		if(field.equals("hr")) {
			this.hairColor = Integer.valueOf(value);
		} else
		if(field.equals("ey")) {
			this.eyeColor = Integer.valueOf(value);
		} else
		if(field.equals("ma")) {
			this.maritalStatus = Integer.valueOf(value);
		} else			
		if(field.equals("ci")) {
			this.children = Integer.valueOf(value);
		} else		
		if(field.equals("sk")) {
			this.smoking = Integer.valueOf(value);
		} else
		if(field.equals("dk")) {
			this.drinking = Integer.valueOf(value);
		} else
		if(field.equals("di")) {
			this.diet = Integer.valueOf(value);
		} else
		if(field.equals("ad")) {
			this.academic= Integer.valueOf(value);
		} else			
		if(field.equals("sc")) {
			this.school = value;
		} else			
		if(field.equals("ai")) {
			this.annualIncome = Integer.valueOf(value);
		}						
	}
	
	
	public void setPoints(final int points) {
		this.points2 = points;
	}
	

	/**
	 * The write order must match the Parcel constructor: base fields first, then points2, email
	 * and expireTime.
	 */
	@Override public synchronized void writeToParcel(final Parcel parcel, int arg1) {
		writeToParcel2(parcel);
		parcel.writeInt(points2);
		parcel.writeString(email);
		parcel.writeLong(expireTime);
	}
	
	public static final Parcelable.Creator<MyProfile> CREATOR = new Parcelable.Creator() {

		@Override public MyProfile createFromParcel(Parcel p) {
			synchronized (this) {
				return new MyProfile(p);
			}
		}


		@Override public MyProfile[] newArray(int size) {
			synchronized (this) {
				return new MyProfile[size];
			}
		}
	};
	
	
	MyProfile(final Parcel parcel) {
		// The base fields must be read first, because writeToParcel writes them first.
		readFromParcel(parcel);
		points2 = parcel.readInt();
		email = parcel.readString();
		expireTime = parcel.readLong();
	}
	






	@Override public int describeContents() {
		return 0;
	}

}
