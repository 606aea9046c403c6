/*
 * Abstract holder for a user's profile. The JSON constructor reads the required id, nickname and
 * gender, then fromJson merges whatever optional keys are present. Fields round-trip through a
 * Parcel via writeToParcel2 and readFromParcel, which must read in exactly the order written.
 * Numeric attributes keep -1 for unset and otherwise index string-array resources, which the
 * Context or Activity getters turn into display text, giving "" when unset or out of range. Voice
 * details and the background picture live as JSON text in otherJson and are parsed afresh on each
 * read.
 */
package com.melrabex.chatroulette.structs;

import android.app.Activity;
import android.content.Context;
import android.os.Parcel;

import com.velbetro.sayhi.R;

import common.utils.AppUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.util.UrlBuilder;

public abstract class UserProfile {

	private String uid = "";
	protected String nickname = "";
	private int gender;
	protected String avatarUrl = "";
	protected String signature = "";
	private int version;
	private int groupRank;
	protected int index;
	protected long updateTime;
	
	// dating
	private MyLocation location = null;
	/**
	 * -1 marks an unset value for birthday and the numeric attributes below; the display getters
	 * test > -1 before indexing.
	 */
	protected long birthday = -1;
	protected int astroSign = -1;
	protected int bloodType = -1;
	protected int bodyType = -1;
	protected String character = "";
	protected String description = "";
	protected String fashionStyle = "";
	protected int height = -1;
	protected String job = "";
	protected String country = "";
	protected int points = 0; // user points
	protected String hobby;
	/**
	 * Stays null until set from "plk" or a parcel; an empty array is not carried through a parcel.
	 */
	public String[] hobbies;
	protected String relationship = "";
	protected int ethnicity = -1;
	protected int hairColor = -1;
	protected int eyeColor = -1;
	protected int maritalStatus = -1;
	protected int children = -1;
	protected int smoking = -1;
	protected int drinking = -1;
	protected int diet = -1;
	protected int academic = -1;
	protected String school = "";
	protected int annualIncome = -1;
	public long serialNumber = 0;
	/**
	 * JSON text with optional "voice" (holding "du" and "k") and "bg" keys, filled from "ot" or by
	 * setVoice.
	 */
	private String otherJson = "";
	/**
	 * Filled from the top-level "k" key and used by getVoiceUrl; getVoiceKey reads the key inside
	 * otherJson instead.
	 */
	private String voiceKey = "";

	/**
	 * Parses otherJson on every call; returns 0 when it is empty, lacks voice.du or fails to
	 * parse.
	 */
	public int getVoiceDuration() {
		try {
			if (otherJson != null && otherJson.length() > 0) {
				JSONObject o = new JSONObject(otherJson);
				if (!o.has("voice")) return 0;
				o = o.getJSONObject("voice");
				if (o.has("du")) {
					return o.getInt("du");
				}
			}
		}catch(Exception e) {
			e.printStackTrace();
		}
		return 0;
	}

	public String getVoiceKey() {
		try {
			if (otherJson != null && otherJson.length() > 0) {
				JSONObject o = new JSONObject(otherJson);
				if (!o.has("voice")) return "";
				o = o.getJSONObject("voice");
				if (o.has("k")) {
					return o.getString("k");
				}
			}
		}catch(Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * The profile background picture: "bg" in the same otherJson object as the voice; "" when
	 * none is set.
	 */
	public String getBackgroundUrl() {
		try {
			if (otherJson != null && otherJson.length() > 0) {
				return new JSONObject(otherJson).optString("bg", "");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * Replaces otherJson as a whole, so other keys it held, such as "bg", are gone afterwards;
	 * voiceKey is left unchanged.
	 */
	public void setVoice(String key, int duration) {
		try {
			JSONObject o = new JSONObject();
			o.put("du", duration);
			o.put("k", key);
			JSONObject o2 = new JSONObject();
			o2.put("voice", o);
			otherJson = o2.toString();
		}catch(Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Only keys present in json are copied, so absent ones keep u's current values and an existing
	 * profile can be refreshed from partial JSON. A key of the wrong type throws JSONException
	 * partway through, leaving the fields assigned before it already changed.
	 */
	public static UserProfile fromJson(UserProfile u, JSONObject json) throws JSONException {
		if(json.has("ngr")) {
			u.groupRank = json.getInt("ngr");
		}
		if (json.has("sm")) {
			u.signature = json.getString("sm");
		}

		if (json.has("v")) {
			u.version = json.getInt("v");
		}

		if (json.has("img")) {
			u.avatarUrl = json.getString("img");
		}

		if (json.has("lc")) {
			// MyLocation.fromJson receives the whole object, not the "lc" value.
			u.location = MyLocation.fromJson(json);
		}

		if (json.has("ut")) {
			u.updateTime = json.getLong("ut");
		}

		// dating fields
		if (json.has("bir")) {
			u.birthday = json.getLong("bir");
			u.astroSign = AppUtils.getZodiacIndex(u.birthday);
		} else if (json.has("ast")) {
			u.astroSign = json.getInt("ast");
		}

		if (json.has("blo")) {
			u.bloodType = json.getInt("blo");
		}

		if (json.has("bod")) {
			u.bodyType = json.getInt("bod");
		}

		if (json.has("cha")) {
			u.character = json.getString("cha");
		}

		if (json.has("des")) {
			u.description = json.getString("des");
		}

		if (json.has("fas")) {
			u.fashionStyle = json.getString("fas");
		}

		if (json.has("hei")) {
			u.height = json.getInt("hei");
		}

		if (json.has("hob")) {
			u.hobby = json.getString("hob");
		}

		if (json.has("job")) {
			u.job = json.getString("job");
		}

		if (json.has("cy")) {
			u.country = json.getString("cy");
		}
		
		if(json.has("plk")) {
			JSONArray hobbies = json.getJSONArray("plk");
			if(hobbies != null)
			{
				final int len = hobbies.length();
				// An empty "plk" array gives an empty array rather than null, so it overwrites any
				// earlier hobbies.
				if(len == 0)
				{
					u.hobbies = new String[0];
				}else {
					u.hobbies = new String[len];
					for(int i=0; i<len; ++i) {
						u.hobbies[i] = hobbies.getString(i);
					}
				}
			}
		}

		if (json.has("rs")) {
			u.relationship = json.getString("rs");
		}

		if (json.has("ei")) {
			u.ethnicity = json.getInt("ei");
		}

		if (json.has("hr")) {
			u.hairColor = json.getInt("hr");
		}

		if (json.has("ey")) {
			u.eyeColor = json.getInt("ey");
		}

		if (json.has("ma")) {
			u.maritalStatus = json.getInt("ma");
		}

		if (json.has("ci")) {
			u.children = json.getInt("ci");
		}

		if (json.has("sk")) {
			u.smoking = json.getInt("sk");
		}

		if (json.has("dk")) {
			u.drinking = json.getInt("dk");
		}

		if (json.has("di")) {
			u.diet = json.getInt("di");
		}

		if (json.has("ad")) {
			u.academic = json.getInt("ad");
		}
		
		if (json.has("sc")) {
			u.school = json.getString("sc");
		}
		
		if (json.has("ai")) {
			u.annualIncome = json.getInt("ai");
		}

		// "pts" wins when both point keys are present.
		if (json.has("pts")) { // point system
			u.points = json.getInt("pts");
		} else if (json.has("p")) { // point system
			u.points = json.getInt("p");
		}

		if (json.has("nn")) { // serial number
			u.serialNumber = json.getLong("nn");
		}

		if (json.has("k")) { // voice key
			u.voiceKey = json.getString("k");
		}

		if (json.has("ot")) { // other json
			u.otherJson = json.getString("ot");
		}
		return u;
	}

	protected UserProfile(){
	}

	protected UserProfile(JSONObject jo) throws JSONException {
		uid = jo.getString("h");
		nickname = jo.getString("n");
		gender = jo.getInt("g");
		// Without "ii" the index is 1 - gender, e.g. g=0 gives 1 and g=1 gives 0.
		index = jo.has("ii") ? jo.getInt("ii") : (1 - jo.getInt("g"));
	}

	/**
	 * Treats now minus birthday as a time after the epoch and returns its calendar year minus
	 * 1970. For example, a birthday 25.3 years ago lands 25 years past 1970 and gives "25". The
	 * calendar uses the default time zone, and a future birthday gives "0".
	 */
	public String getAge() {
		if (birthday == -1)
			return "";
		if (birthday == -1) {
			return "";
		} else {
			Calendar c = Calendar.getInstance();
			c.setTimeInMillis(System.currentTimeMillis() - birthday);
			int i = c.get(Calendar.YEAR);
			if (i > 1970) {
				return String.valueOf(i - 1970);
			} else {
				return String.valueOf(0);
			}
		}
	}

	public long getBirthday() {
		return this.birthday;
	}

	/**
	 * astroSign indexes entries_astro; an index past the end throws, is caught and gives "", as in
	 * the other resource-backed getters below.
	 */
	public String getAstroSign(Context context) {
		int index = -1;
		try {
			index = this.astroSign;
			if (index > -1) {
				return context.getResources().getStringArray(
						R.array.entries_astro)[index];
			}
		} catch (Exception e) {
			return "";
		}
		return "";
	}

	/**
	 * Formats the stored millisecond birthday with AppUtils.formatDateTime; gives "" when unset or
	 * when formatting throws.
	 */
	public String getBirthdayText(Context context) {
		try {
			if (this.birthday != -1) {
				return AppUtils.formatDateTime(context, this.birthday);
			}
		} catch (Exception e) {
			return "";
		}
		return "";
	}

	public String getBloodType(Context context) {
		try {
			if (bloodType > -1) {
				return context.getResources().getStringArray(
						R.array.entries_blood_type)[bloodType];
			}
		} catch (Exception e) {
			return "";
		}
		return "";
	}

	public String getBodyType(Context context) {
		try {
			if (bodyType > -1) {
				return context.getResources().getStringArray(
						R.array.entries_body_type)[bodyType];
			}
		} catch (Exception e) {
			return "";
		}

		return "";
	}

	public String getCharacter() {
		return character;
	}

	public String getCountry() {
		return country;
	}
	
	public String getDescription() {
		return description;
	}

	public String getDisplayName(Context context) {
		// Buddy.isAccountBanned decides from updateTime whether the banned-account string replaces
		// the nickname.
		if (Buddy.isAccountBanned(this.updateTime)) {
			return context.getString(R.string.account_banned);
		}
		return nickname;
	}

	public String getEthnicity(Activity activity) {
		try {
			if (ethnicity > -1) {
				return activity.getResources().getStringArray(
						R.array.sub_dt_ethnicity)[ethnicity];
			}
		} catch (Exception e) {
			return "";
		}

		return "";
	}

	public String getEyeColor(Activity activity) {
		try {
			if (eyeColor > -1) {
				return activity.getResources().getStringArray(
						R.array.sub_dt_eye_color)[eyeColor];
			}
		} catch (Exception e) {
			return "";
		}
		return "";
	}

	public String getFashionStyle() {
		return fashionStyle;
	}

	public int getGender() {
		return gender;
	}

	public int getGroupRank() {
		return groupRank;
	}

	public String getHairColor(Activity activity) {
		try {
			if (hairColor > -1) {
				return activity.getResources().getStringArray(
						R.array.sub_dt_hair_color)[hairColor];
			}
		} catch (Exception e) {
			return "";
		}

		return "";
	}

	public String getHeight(Context context) {
		try {
			if (height > -1) {
				return context.getResources().getStringArray(
						R.array.entries_height)[height];
			}
		} catch (Exception e) {
			return "";
		}

		return "";
	}

	public String getUid() {
		return uid;
	}

	public String getHobby() {
		return hobby;
	}
	
	public String getAvatarUrl() {
		return avatarUrl;
	}
	
	public int getIndex() {
		return index;
	}

	public String getJob() {
		return job;
	}

	public MyLocation getLocation() {
		return location;
	}

	public String getMaritalStatus(Activity activity) {
		try {
			if (maritalStatus > -1) {
				return activity.getResources().getStringArray(
						R.array.sub_dt_marital)[maritalStatus];
			}
		} catch (Exception e) {
			return "";
		}

		return "";
	}

	/**
	 * Returns null rather than an empty list when there are no hobbies; otherwise a new list the
	 * caller can change without touching hobbies.
	 */
	public List<String> getHobbyList() {
		if(hobbies == null || hobbies.length == 0) return null;
		ArrayList<String> list = new ArrayList<String>();
		for(String s : hobbies) {
			list.add(s);
		}
		return list;
	}

	public String getRelationship() {
		return relationship;
	}

	public String getSchool() {
		return school;
	}

	public String getSmoking(Activity activity) {
		try {
			if (smoking > -1) {
				return activity.getResources().getStringArray(
						R.array.sub_dt_smoking)[smoking];
			}
		} catch (Exception e) {
			return "";
		}

		return "";
	}

	public String getSignature() {
		return signature;
	}

	public long getUpdateTime() {
		return updateTime;
	}

	public int getVersion() {
		return version;
	}

	public void setAstroSign(int astroSign) {
		this.astroSign = astroSign;
	}

	public void setBirthday(long dob) {
		this.birthday = dob;
	}

	public void setGender(int gender) {
		this.gender = gender;
	}

	public void setUid(String userId) {
		this.uid = userId;
	}

	public void setAvatarUrl(String avatarUrl) {
		this.avatarUrl = avatarUrl;
	}

	public void setIndex(int index) {
		this.index = index;
	}
	
	public String getAcademic(Activity activity) {
		try {
			if (academic > -1) {
				return activity.getResources().getStringArray(
						R.array.sub_dt_academic)[academic];
			}
		} catch (Exception e) {
			return "";
		}

		return "";
	}
	
	public void setNickname(String nickname) {
		this.nickname = nickname;
	}
	
	public void setUpdateTime(final long time) {
		this.updateTime = time;
	}

	public String getDrinking(Activity activity) {
		try {
			if (drinking > -1) {
				return activity.getResources().getStringArray(
						R.array.sub_dt_drinking)[drinking];
			}
		} catch (Exception e) {
			return "";
		}

		return "";
	}

	public String getDiet(Activity activity) {
		try {
			if (diet > -1) {
				return activity.getResources().getStringArray(
						R.array.sub_dt_diet)[diet];
			}
		} catch (Exception e) {
			return "";
		}

		return "";
	}

	public String getChildren(Activity activity) {
		try {
			if (children > -1) {
				return activity.getResources().getStringArray(
						R.array.sub_dt_children)[children];
			}
		} catch (Exception e) {
			return "";
		}

		return "";
	}

	public String getAnnualIncome(Activity activity) {
		try {
			if(annualIncome > -1) {
				return activity.getResources().getStringArray(R.array.sub_dt_annal)[annualIncome];
			}
		}catch(Exception e) {
			// ignore
		}
		return "";
	}

	// calculate age using birthday
	public static int calculateAge(final long birthday) {
		if(birthday == -1) return -1;
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(System.currentTimeMillis()-birthday);
		final int i = c.get(Calendar.YEAR);
		if(i > 1970) {
			return i-1970;
		}
		return 0;

	}

	/**
	 * Reads in the same order and with the same types that writeToParcel2 writes; adding or moving
	 * a field on one side only shifts every later read.
	 */
	protected void readFromParcel(Parcel p) {

		uid = p.readString();
		nickname = p.readString();
		gender = p.readInt();
		index = p.readInt();
		avatarUrl = p.readString();
		signature = p.readString();
		groupRank = p.readInt();
		version = p.readInt();

		birthday = p.readLong();
		astroSign = p.readInt();
		bloodType = p.readInt();
		bodyType = p.readInt();

		character = p.readString();
		description = p.readString();
		fashionStyle = p.readString();

		height = p.readInt();
		hobby = p.readString();
		job = p.readString();
		updateTime = p.readLong();
		country = p.readString();

		points = p.readInt();

		// The flag is 0 when an array follows and -1 when none was written; with -1, hobbies keeps
		// its current value.
		if (p.readInt() != -1) {
			hobbies = p.createStringArray();
		}
		relationship = p.readString();
		ethnicity = p.readInt();
		hairColor = p.readInt();
		eyeColor = p.readInt();
		maritalStatus = p.readInt();
		children = p.readInt();

		smoking = p.readInt();
		drinking = p.readInt();
		diet = p.readInt();
		academic = p.readInt();

		school = p.readString();
		annualIncome = p.readInt();

		serialNumber = p.readLong();
		voiceKey = p.readString();
		otherJson = p.readString();
		// Consumes the -1 that writeToParcel2 writes just before the location flag.
		p.readInt();
		// The location is read only when the flag is positive, using MyLocation's class loader to
		// rebuild the Parcelable.
		final int has_location = p.readInt();
		if (has_location > 0) {
			location = p.readParcelable(MyLocation.class.getClassLoader());
		}
	}


	/**
	 * Writes every field that the JSON readers can set; readFromParcel must change in step with
	 * any change here.
	 */
	protected void writeToParcel2(Parcel p) {
		p.writeString(uid);
		p.writeString(nickname);
		p.writeInt(gender);
		p.writeInt(index);
		p.writeString(avatarUrl);
		p.writeString(signature);
		p.writeInt(groupRank);
		p.writeInt(version);

		p.writeLong(birthday);
		p.writeInt(astroSign);
		p.writeInt(bloodType);
		p.writeInt(bodyType);

		p.writeString(character);
		p.writeString(description);
		p.writeString(fashionStyle);

		p.writeInt(height);
		p.writeString(hobby);
		p.writeString(job);
		p.writeLong(updateTime);
		p.writeString(country);
		p.writeInt(points);
		// A null or empty array is written as the single flag -1, so the reader never sees an
		// empty array.
		if (hobbies != null && hobbies.length != 0) {
			p.writeInt(0);
			p.writeStringArray(hobbies);
		} else {
			p.writeInt(-1);
		}
		p.writeString(relationship);

		p.writeInt(ethnicity);
		p.writeInt(hairColor);
		p.writeInt(eyeColor);
		p.writeInt(maritalStatus);
		p.writeInt(children);
		p.writeInt(smoking);
		p.writeInt(drinking);
		p.writeInt(diet);
		p.writeInt(academic);

		p.writeString(school);
		p.writeInt(annualIncome);

		p.writeLong(serialNumber);
		p.writeString(voiceKey);
		p.writeString(otherJson);
		p.writeInt(-1);
		// Flag 1 is followed by the Parcelable; flag 0 has nothing after it.
		if (location != null) {
			p.writeInt(1);
			p.writeParcelable(location, 0);
		} else {
			p.writeInt(0);
		}
	}

	public String getVoiceUrl() {
		// The voice URL is the server base from AppConfig.server with voiceKey appended; the
		// result is "" when no key is stored.
		if(this.voiceKey.length() > 0) {
			return UrlBuilder.create(com.velbetro.sayhi.AppConfig.server("http://voice.example/files/")).append(this.voiceKey).toString();
		}
		return "";
	}
}
