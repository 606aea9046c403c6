/*
 * Holds one chat contact's profile fields and turns them into what the UI shows: display names
 * with aliases, badge and royal-level drawables, last-seen text and avatar images. Three long
 * words, flags, profileFlags and extFlags, pack many bits that the static and instance flag tests
 * read. Data comes in from server JSON (createFromJSON), from a loaded profile (fromProfile,
 * mergeProfile) or from a Parcel. It leaves by toJSON and writeToParcel, and writeToParcel's field
 * order must match the Parcel constructor. Avatars come first from a shared bitmap cache in
 * ServiceStub, then from a file in AppConfig.cacheDir named by the avatar field, and last from a
 * fetch whose callbacks (LoadCallback, RefreshCallback, FileLoadTask) put the picture in the view
 * on the UI thread. The instance's cachedDrawable and the static alias cache are reused across
 * calls until mergeProfile, saveAlias or syncAliasFromServer reset them.
 */
package com.melrabex.chatroulette.structs;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.text.format.DateUtils;
import android.util.Log;
import android.util.Pair;
import android.widget.ImageView;
import android.widget.TextView;

import app.request.GetNicknameRequest;
import app.request.ListRequest;
import app.request.TimeSync;
import app.util.Logger;

import com.renlevik.provider.PhonebookPadContract;
import com.velbetro.sayhi.AppConfig;
import com.velbetro.sayhi.AppPrefs;
import com.velbetro.sayhi.IMWrap;
import com.velbetro.sayhi.ITaskCallback;
import com.velbetro.sayhi.R;
import com.velbetro.sayhi.ServiceStub;
import com.velbetro.sayhi.chatview.ViewHelper;
import com.velbetro.sayhi.profile.ProfileOthersNewActivity;
import com.melrabex.chatroulette.plugin.ThemeUtils;

import common.customview.AvatarView;
import common.customview.CrossfadeDrawable;
import common.customview.PressStateDrawable;
import common.customview.TransitionLayerDrawable;
import common.utils.AppUtils;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Equality and hashCode use buddyId only, so two instances with the same id are equal in sets and
 * maps whatever their other fields hold.
 */
public final class Buddy implements Parcelable, Serializable {

	/**
	 * Final, and the key for equality, the alias cache, the shared bitmap cache and the phonebook
	 * lookup; it is null only for a buddy read from a Parcel that carried no id.
	 */
	final String buddyId;
	private int gender;
	private String name = "";
	private MyLocation location = null;
	String avatar = "";
	private String signature = "";
	/**
	 * Milliseconds. The constructor sets 1688888, which isPlaceholder and hasNoMessages look for;
	 * 0 or below reads as a removed account in getAccountName and isRemoved.
	 */
	private long lastSeen;
	public int points;
	private int level;
	/**
	 * flags is the "ut" word: the VIP type in the low two bits, the banned bit of value 4, the
	 * zrich badge bit of value 8, the verified bit of value 16 and a seconds value from bit 9 up.
	 * profileFlags ("j") and extFlags ("nn") hold the other bit fields tested below.
	 */
	private long flags, profileFlags, extFlags;

	/**
	 * Once non-null this is reused as-is by getAvatarDrawable, setAvatarOrDefault and the second
	 * branch of showAvatar, whatever size it was built at. mergeProfile sets it back to null when
	 * the avatar changes.
	 */
	public transient AvatarView cachedDrawable = null;
	/**
	 * -1 until isSpecialType has queried the provider; after that it holds the row's type, or 0
	 * when no row was found.
	 */
	private short cachedType=-1;
	
	

	/**
	 * Tests the bit of value 4; it is used on flags for the banned state and on profileFlags or a
	 * privacy word for anonymity.
	 */
	public static boolean isPrivateFlag(final long flags) {
		return ((flags & 4L)!=0);
	
	}
	public static boolean isFlagBit4(final long flags) {
		return ((flags&16)!=0);
	}
	/**
	 * True when either the bit of value 4 or the bit of value 8 of the high 32-bit word is set;
	 * isVerifiedPro needs both bits.
	 */
	public static boolean isPremiumFlag(final long flags) {
		return (((flags >> 32) & 12L)!= 0);
	}
	public static boolean isVerifiedPro(final long flags) {
		final long bit = flags>>32;
		return ((8&bit)!=0 && (bit&4)!=0);
	}

	/**
	 * The bit of value 16 in the high word; getSocialBadges reads it on profileFlags to add the
	 * mobile badge.
	 */
	public static boolean isMobileBound(final long flags) {
		return (((flags >> 32) & 16L)!= 0);
	}
	public static boolean isExtraBound(final long flags) {
		//bit 47 of extFlags
		return (((flags >>47) & 1L)!= 0);
	}
	public static boolean isWeiboBound(final long flags) {
		// bit 48 of extFlags.
		return (((flags >>48) & 1L)!= 0);
	}
	/**
	 * Bit 45 of extFlags; while it is set, getLastSeenLabel shows the invisible text in place of a
	 * time.
	 */
	public boolean isHidden() {
		return (((extFlags >>45) & 1L)==1L);
	}
	/**
	 * The low two bits hold the VIP type. Types 1 and 2 are the ones getVipText reads, and any
	 * non-zero type counts here.
	 */
	public static boolean hasVipType(long pFlags) {
		final int vipType = ((int)pFlags) & 3;
		return (vipType!=0);
	}

	/**
	 * Bits 9 and up are read as seconds, scaled to ms and compared with the server time; the
	 * result is true while that moment still lies ahead.
	 */
	public static boolean isSeenRecently(final long flags) {
		final long lt = ( flags >> 9)*1000L;
		return IMWrap.getInstance().getServerTimeOffset() < lt;
	}

	/**
	 * Fields not passed keep their defaults: empty avatar and signature, zero flag words and a
	 * null location.
	 */
	public Buddy(final String buddyId, final String name, final int gender) {
		this.buddyId = buddyId;
		this.name = name;
		this.gender = gender;
		lastSeen = 1688888;
	}

	/**
	 * The keys h, n and g are required and throw JSONException when missing; every other key is
	 * optional. A failure while reading the optional keys is logged, and the buddy comes back with
	 * the fields read so far.
	 */
	public static Buddy createFromJSON(final JSONObject json) throws JSONException {
		final Buddy buddy = new Buddy(json.getString("h"), json.getString("n"), json.getInt("g"));
		try {
			if (json.has("img")) {
				buddy.avatar = json.getString("img");
			}
			if (json.has("ls")) {
				// The server's ls value is shifted by TimeSync.offset; with no ls key the buddy
				// counts as seen at the current device time.
				buddy.lastSeen = json.getLong("ls") + TimeSync.offset;
			} else {
				buddy.lastSeen = System.currentTimeMillis();
			}
			if (json.has("ut")) {
				buddy.flags = json.getLong("ut");
			}
			if (json.has("v")) {
				buddy.level = json.getInt("v");
			}
			if (json.has("sm")) {
				buddy.signature = json.getString("sm");
			}
			if (json.has("p")) {
				buddy.points = json.getInt("p");
			}
			if (json.has("j")) {
				buddy.profileFlags = json.getLong("j");
			}
			if (json.has("nn")) {
				buddy.extFlags = json.getLong("nn");
			}
			// A buddy with no lc key, or one with the hiding bit, gets an empty location at (-1,
			// -1) here rather than null.
			if (json.has("lc")) {
				// with this profile flag set the location is replaced by an empty one
				if ((buddy.profileFlags & 0x2000000000L) != 0) {
					buddy.location = new MyLocation(-1.0, -1.0, "", "", "");
				} else {
					buddy.location = MyLocation.fromJSON(json);
				}
			} else {
				buddy.location = new MyLocation(-1.0, -1.0, "", "", "");
			}
		} catch (final Exception e) {
			Logger.error("Bdy", "ERROR in createFromJSON in Buddy!!!", e);
		}
		return buddy;
	}

	/**
	 * Copies a loaded profile field by field with this mapping: updateTime becomes flags,
	 * getVersion becomes level, getFlags becomes profileFlags and serialNumber becomes extFlags.
	 * mergeProfile compares the same pairs. A null signature keeps the empty default.
	 */
	public static Buddy fromProfile(final OthersProfile profile) {
		final Buddy buddy = new Buddy(profile.getId(), profile.nickname, profile.getGender());
		buddy.flags = profile.updateTime;
		// setAvatar ignores a null avatarUrl, so the empty default stays.
		buddy.setAvatar(profile.avatarUrl);
		buddy.location = profile.getLocation();
		buddy.lastSeen = profile.getLastSeen();
		final String sig = profile.signature;
		if (sig != null) {
			buddy.signature = sig;
		}
		buddy.level = profile.getVersion();
		buddy.profileFlags = profile.getFlags();
		buddy.points = profile.points;
		buddy.extFlags = profile.serialNumber;
		return buddy;
	}

	/**
	 * The int cast keeps the low 32 bits before the mask takes the low two; 0 means no VIP.
	 */
	public int getVipType() {
		return ((int)this.flags) & 3;
	}


	/**
	 * Copies every differing field from the profile and reports whether something changed that the
	 * caller should redraw. profile.nickname and profile.avatarUrl are compared with equals, so
	 * neither may be null.
	 */
	public boolean mergeProfile(final OthersProfile profile) {
		boolean isUpdated = false;
		if (!profile.nickname.equals(name)) {
			this.name = profile.nickname;
			isUpdated = true;
		}
		if (profile.getGender()!=this.gender) {
			this.gender = profile.getGender();
			isUpdated = true;
		}

		// A new avatar drops both shared bitmaps, the full one and the "small" copy made by
		// getSmallAvatar, and also cachedDrawable, so the next show decodes the new file.
		if (!profile.avatarUrl.equals(avatar)) {
			this.avatar = profile.avatarUrl;
			isUpdated = true;
			ServiceStub.removeCachedBitmap(buddyId);
			ServiceStub.removeCachedBitmap(buddyId+"small");
			cachedDrawable = null;
		}
		if (profile.signature != null && !profile.signature.equals(signature)) {
			signature = profile.signature;
			isUpdated = true;
		}
		// lastSeen is always stored, but only a jump of more than 1800000 ms (30 minutes) counts
		// as an update. Example: values 10 minutes apart store the new time and leave isUpdated
		// false.
		if (profile.getLastSeen()!=lastSeen) {
			final long diff = Math.abs(profile.getLastSeen() - this.lastSeen);
			if (diff>1800000) {
				isUpdated = true;
			}
			lastSeen = profile.getLastSeen();

		}
		if (profile.getVersion()!=level) {
			level = profile.getVersion();
			isUpdated=true;
		}

		final int profilePoints = profile.points;
		if (profilePoints!=points) {
			points = profilePoints;
			isUpdated = true;
		}

		if (profile.getFlags() != profileFlags) {
			profileFlags = profile.getFlags();
			isUpdated = true;
		}

		final long serial = profile.serialNumber;
		if (serial != extFlags) {
			extFlags = serial;
			isUpdated = true;
		}

		// A null location from the profile keeps the old one. Otherwise the new location is taken
		// only when the latitude or the longitude moves by more than 0.0001; smaller moves are
		// neither stored nor reported.
		final MyLocation newLocation = profile.getLocation();
		if (newLocation != null) {
			if (this.location == null) {
				this.location = newLocation;
				isUpdated = true;
			} else if (Math.abs(newLocation.latitude - location.latitude) > 0.0001f
					|| Math.abs(newLocation.longitude - location.longitude) > 0.0001f) {
				this.location = newLocation;
				isUpdated = true;
			}
		}
		// The profile's updateTime is the flags word here, as in fromProfile.
		final long pFlags = profile.updateTime;
		if (pFlags!= this.flags) {
			this.flags =pFlags;
			isUpdated = true;
		}
			
		return isUpdated;
	}

	/**
	 * Process-wide alias cache keyed by buddy id. It also caches "" for ids with no alias, so
	 * preferences are read at most once per id until saveAlias or syncAliasFromServer changes it.
	 * Synchronized, since the alias sync clears it on the executor while the UI reads it.
	 */
	private static final Map<String, String> prefCache = Collections.synchronizedMap(new HashMap<String, String>());

	/**
	 * Checks the cache under its lock, then reads the default preferences with the buddy id as
	 * key. A missing key gives "", and that value is cached too. The put after the read sits
	 * outside the block, so two threads may both read the preference, each storing the same value.
	 */
	public String getAlias(final Context context) {

		synchronized (prefCache) {
			if (this.prefCache.containsKey(buddyId)) {
				return this.prefCache.get(buddyId);
			}
		}
		final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		final String alias = pref.getString(buddyId, "");

		this.prefCache.put(buddyId, alias);
		return alias;
	}
	public final String getId() {
		return this.buddyId;
	}

	/**
	 * Updates the cache before the preference write, so getAlias sees the new alias at once. A
	 * null or empty alias removes the key while the cache holds that null or ""; getDisplayName
	 * treats both as no alias.
	 */
	public static void saveAlias(final Context context, final String uid, final String alias) {
		prefCache.put(uid, alias);
		final SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
		if (alias != null && alias.length() > 0) {		
			editor.putString(uid, alias).apply();
		} else {
			editor.remove(uid).apply();
		}
		
	}

	/**
	 * Order: a non-empty alias, then getDisplayNameOrStatus. An exception while reading the alias
	 * falls back to the same name-or-status text.
	 */
	public String getDisplayName(final Context context) {
		try {
			final String alias = this.getAlias(context);
			if (alias != null && alias.length() > 0) {
				return alias;
			}

			return getDisplayNameOrStatus(context);
		} catch (Exception e) {
			return getDisplayNameOrStatus(context);

		}
	}
	/**
	 * The bit of value 4 of flags, the same test getDisplayNameOrStatus makes inline.
	 */
	public boolean isBanned() {
		return (((int)flags)&4)!=0;
	}

	@Override
	public String toString() {
		return name + " " +buddyId;
	}
	/**
	 * Saves first, then on the profile screen rewrites the header with the new alias, or with the
	 * fallback name when the alias was cleared, without reloading the profile.
	 */
	public void setAliasAndRefresh(final Activity activity, final String alias) {

		saveAlias(activity, buddyId, alias);

		if (activity instanceof ProfileOthersNewActivity) {
			((ProfileOthersNewActivity) activity).getProfileHeader().setDisplayName(AppUtils.translateText(activity, getDisplayName(activity)));
		}
	}
	/**
	 * lastSeen of 0 or below reads as a removed account. The system and banned checks of
	 * getDisplayNameOrStatus are not made here.
	 */
	public String getAccountName() {
		if (lastSeen>0) {
			return name;
		}
		return "ACCOUNT REMOVED";
	}
	/**
	 * Checks in order: the system account, the banned bit, then a removed account. A banned
	 * account whose lastSeen is 0 therefore shows the banned text.
	 */
	public String getDisplayNameOrStatus(final Context context) {
		if (isSystemAccount()) {
			return context.getString(R.string.message_center);
		}
		if ((((int)flags) & 4)!=0) {
			return context.getString(R.string.account_banned);
		}
		if (lastSeen>0) {
			return name;
		}
		return "ACCOUNT REMOVED";
	}

	public void setLevel(final int level) {
		this.level = level;
	}

	public int getLevel() {
		return level;
	}

	/**
	 * Keeps the first 12 chars: a 15-char name loses its last 3. The alias is not used here.
	 */
	public String getShortName(final Context context) {
		final String str = getDisplayNameOrStatus(context);

		return str.length()>12 ? (str.substring(0, 12)) :str;

	}

	/**
	 * Returns true only when a non-null, different name was stored. Unlike mergeProfile, it clears
	 * neither cachedDrawable nor the bitmap caches.
	 */
	public boolean setAvatar(final String avatar) {
		if (avatar == null) {
			return false;
		}
		if (this.avatar.equals(avatar)) {
			return false;
		}

		this.avatar = avatar;
		return true;
	}
	
	/**
	 * Collects the premium-level badge, the recently-registered badge and the zrich badge (flags
	 * bit of value 8), then the royal badge, then the Weibo badge, and lays them side by side in
	 * one LayerDrawable.
	 */
	public Drawable getBadgeLayers(final Context context) {
		final ArrayList<Drawable> layers = new ArrayList<Drawable>();
		
		if (AppConfig.isPremiumLevel(level)) {
			layers.add(ThemeUtils.getDrawableOrNull(context, R.drawable.zfever));
		}
		
		if (isRecentlyRegistered(IMWrap.getInstance().getServerTimeOffset())) {
			layers.add(ThemeUtils.getDrawableOrNull(context, R.drawable.zrise_up));
		}
		
		if ((flags & 8L)!=0) {
			layers.add(ThemeUtils.getDrawableOrNull(context, R.drawable.zrich));
		}
		
		final Drawable royal = getRoyalBadge(context);
		layers.add(royal);
		
		if (this.hasWeiboBind()) {
			layers.add(ThemeUtils.getDrawableOrNull(context, R.drawable.zbind_weibo));	
		}
		
		
		// n is at least 1 because the royal badge is always in the list; with nothing else it is
		// returned alone.
		final int n = layers.size();
		if (n<2) {
			return royal;
		}
		
		final Drawable[] layerDrawables =new Drawable[n];
		for (int i=0; i<n; ++i) {
			layerDrawables[i] = layers.get(i);
		}
		
		final LayerDrawable drawable = new LayerDrawable(layerDrawables);
		// Each slot is as wide as the first layer; only the last layer keeps its own width. royalW
		// reads that last layer, which is the royal badge, or the Weibo badge when that one was
		// added after it.
		final int width = layers.get(0).getIntrinsicWidth();
		
		final int royalW = layerDrawables[layerDrawables.length-1].getIntrinsicWidth();
		
		final int fullW = ( layers.size()-1) * width + royalW;
		
		// Layer i starts at i*width, and its right inset shrinks it so it ends where the next slot
		// begins. Example: three layers, the first 20 px and the last 30 px wide, give fullW =
		// 2*20+30 = 70. Layer 0 gets insets (0, 50), layer 1 (20, 30) and layer 2 (40, 0).
		for (int i=0; i<n; ++i) {
			if (i<n-1) {
				drawable.setLayerInset(i, i*width, 0, fullW-(i+1)*width, 0);
			} else {
				// Math.max(i, 1) equals i here, since this loop only runs with n at least 2.
				drawable.setLayerInset(i, Math.max(i, 1)*width, 0, 0, 0);
			}
		}
		return drawable;
	}

	/**
	 * Same layout as getBadgeLayers without the Weibo badge, so the royal badge is always the last
	 * layer and royalW is its width.
	 */
	public Drawable getBadgeLayersNoBind(final Context context) {
		final ArrayList<Drawable> layers = new ArrayList<Drawable>();
		
		if (AppConfig.isPremiumLevel(level)) {
			layers.add(ThemeUtils.getDrawableOrNull(context, R.drawable.zfever));
		}
		
		if (isRecentlyRegistered(IMWrap.getInstance().getServerTimeOffset())) {
			layers.add(ThemeUtils.getDrawableOrNull(context, R.drawable.zrise_up));
		}
		
		if ((flags & 8L)!=0) {
			layers.add(ThemeUtils.getDrawableOrNull(context, R.drawable.zrich));
		}
		
		final Drawable royal = getRoyalBadge(context);
		layers.add(royal);
		
		final int n = layers.size();
		if (n<2) {
			return royal;
		}
		
		final Drawable[] layerDrawables =new Drawable[n];
		for (int i=0; i<n; ++i) {
			layerDrawables[i] = layers.get(i);
		}
		
		final LayerDrawable drawable = new LayerDrawable(layerDrawables);
		final int width = layers.get(0).getIntrinsicWidth();
		
		final int royalW = layerDrawables[layerDrawables.length-1].getIntrinsicWidth();
		
		final int fullW = ( layers.size()-1) * width + royalW;
		
		for (int i=0; i<n; ++i) {
			if (i<n-1) {
				drawable.setLayerInset(i, i*width, 0, fullW-(i+1)*width, 0);
			} else {
				drawable.setLayerInset(i, Math.max(i, 1)*width, 0, 0, 0);
			}
		}
		return drawable;
	}

	/**
	 * Null is ignored; the result is true only when the stored name changed. updateName wraps
	 * this.
	 */
	public boolean setName(final String name) {
		if (name == null) {
			return false;
		}
		if (this.name.equals(name)) {
			return false;
		}
		
		this.name = name;
		return true;
	}

	public int getGender() {
		return gender;
	}

	public void setExtFlags(final long flags) {
		this.extFlags = flags;
	}

	public void setProfileFlags(final long flags) {
		this.profileFlags = flags;
	}

	/**
	 * Reads in the exact order writeToParcel writes. A null first string means the writer had no
	 * id and wrote nothing, so only the defaults are set: an empty name and gender 1.
	 */
	public Buddy(final Parcel in) {
		
		buddyId = in.readString();
		if (buddyId==null) {
			name = "";
			gender = 1;
			return;
		}
		
		name = in.readString();

		avatar = in.readString();

		gender = in.readInt();
		signature = in.readString();

		lastSeen = in.readLong();
		flags = in.readLong();
		level = in.readInt();

		// writeToParcel writes 1 before a present location and 0 when there is none.
		if (in.readInt()>0)	{
			final ClassLoader cl = MyLocation.class.getClassLoader();
			location = (MyLocation) in.readParcelable(cl);
		}
		
		// points, profileFlags and extFlags are read only while data remains. A parcel that ends
		// after the location still yields a buddy, with these at 0, and read errors are swallowed.
		try {
			if (in.dataAvail()>0) {
				points = in.readInt();
			} else {
				points = 0;
			}
		} catch (Exception e) {
		}
		
		try {
			if (in.dataAvail()>0) {
				profileFlags = in.readLong();
			} else {
				profileFlags = 0;
			}
			if (in.dataAvail()>0) {
				extFlags = in.readLong();
			} else {
				extFlags = 0;
			}
		} catch (Exception e) {
			
		}
		
		
	}

	public String getAvatar() {
		return avatar;
	}

	@Override
	public int describeContents() {
		return 0;
	}


	/**
	 * Synchronized on this buddy. With a null id nothing is written, which the Parcel constructor
	 * detects when it reads a null first string. A null signature is written as "".
	 */
	@Override
	public synchronized void writeToParcel(final Parcel dest, final int flags) {
		if (buddyId!= null)
		{
			dest.writeString(buddyId);
			dest.writeString(name);
			dest.writeString(avatar);
			dest.writeInt(gender);
			if (this.signature == null) {
				dest.writeString("");
			} else {
				dest.writeString(this.signature);
			}
			dest.writeLong(lastSeen);
			dest.writeLong(this.flags);
			dest.writeInt(level);

			if (location!=null) {
				dest.writeInt(1);
				dest.writeParcelable(location, 0);
			} else {
				dest.writeInt(0);
			}
			
			dest.writeInt(points);
			dest.writeLong(profileFlags);
			dest.writeLong(extFlags);
	
		}
	}

	/**
	 * Uses the keys createFromJSON reads, and the location adds its own keys through writeJSON. ls
	 * is written as stored, while createFromJSON adds TimeSync.offset when reading it. Returns
	 * null if building fails.
	 */
	public JSONObject toJSON() {
		try {
			final JSONObject json = new JSONObject();
			json.put("h", buddyId);
			json.put("n", name);
			json.put("g", gender);
			json.put("img", avatar);
			json.put("ls", lastSeen);
			json.put("ut", flags);
			json.put("v", level);
			json.put("sm", signature);
			json.put("p", points);
			json.put("j", profileFlags);
			json.put("nn", extFlags);
			final MyLocation loc = location;
			return loc != null ? loc.writeJSON(json) : json;
		} catch (final Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Uses getAvatarDrawable at 35 dp when the picture is available locally. Otherwise it starts a
	 * fetch of the avatar file and, on success, sets the decoded picture as the text's left
	 * compound drawable on the UI thread. The TextView's tag must hold this buddy's id: the
	 * callback applies the result only while it still does, so a view reused for another buddy is
	 * left alone.
	 */
	public void showAvatarInText(final Activity activity, final TextView textView, final IMWrap wrap) {
		final Drawable drawable = this.getAvatarDrawable(activity, 35);
		if (drawable !=null) {
			textView.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
			return;
		}

		if (avatar == null || avatar.length()<=0) {
			return;
		}
		final String url = avatar;
		wrap.fetchUserIcon(activity, url, new ITaskCallback.Stub() {
			@Override
			public void notifyTask(final int resultCode, final String message) {

				if ((textView.getTag().equals(buddyId))) {
					if (resultCode==0) {
						try {
							// The fetched file is decoded at full size here, not scaled to 35 dp,
							// and the result also becomes cachedDrawable for later calls.
							final File f = new File(AppConfig.cacheDir, url);
							final BufferedInputStream bis = new BufferedInputStream(new FileInputStream(f));
							final Bitmap bitmap = BitmapFactory.decodeStream(bis);
							try{
								bis.close();
							} catch (Exception e) {}
							
							final AvatarView drawable = new AvatarView(activity, bitmap, true, -1);
							cachedDrawable = drawable;

							activity.runOnUiThread(new Runnable( ) {
								@Override
								public void run( ) {
									try {
										textView.setCompoundDrawablesWithIntrinsicBounds(drawable , null, null, null);
									} catch (Exception e) {
									}
								}
							});
						} catch (Exception e) {
						}

					}
				} 
			}
		}); //end of task call
		
	}




	// Parcelable.Creator 인터페이스를 구현한 Creator 객체 생성
	public static final Parcelable.Creator<Buddy> CREATOR = new Parcelable.Creator()
	{  
		// Parcels are read under a lock on CREATOR, so buddies are unparcelled one at a time.
		public Buddy createFromParcel(final Parcel in) { 
			synchronized (CREATOR) {
				return new Buddy(in); 
			}   
		}  
		public Buddy[] newArray(final int size) {  
			synchronized (CREATOR) {
				return new Buddy[size];  
			}   
		}  
	};


	/**
	 * Builds up to three equal-width badges side by side: recently registered relative to
	 * serverTime, mobile bound (profileFlags) and Weibo bound (extFlags). Returns null when none
	 * applies.
	 */
	public Drawable getSocialBadges(final Context context, final long serverTime) {
		 
		ArrayList<Drawable> layers = null;

		if (isRecentlyRegistered(serverTime)) {
			layers =new ArrayList<Drawable>();
			layers.add(ThemeUtils.getDrawableOrNull(context, R.drawable.zrise_up));
		}
		if (isMobileBound(profileFlags)) {
			if (layers == null) {
				layers =new ArrayList<Drawable>();
			}

			layers.add(ThemeUtils.getDrawableOrNull(context, R.drawable.zbind_mobile));
		}
		if (hasWeiboBind()) {
			if (layers == null) {
				layers =new ArrayList<Drawable>();
			}

			layers.add(ThemeUtils.getDrawableOrNull(context, R.drawable.zbind_weibo));
		}
		if (layers == null) {
			return null;
		}
		final int n = layers.size();
		final Drawable[] drawables = new Drawable[n];
		layers.toArray(drawables);
		final LayerDrawable drawable = new LayerDrawable(drawables);
		// Every slot takes the first badge's width. Example: two 24 px badges give w = 48, with
		// layer 0 at insets (0, 24) and layer 1 at (24, 0).
		final int width = layers.get(0).getIntrinsicWidth();
		final int w = layers.size()*width;
		for (int i=0; i<n; ++i) {
			drawable.setLayerInset(i, i*width, 0, w-(i+1)*width, 0);
		}

		return drawable;
	}

	/**
	 * Picks one royal icon by thresholds. Gender 0 uses points; every other gender uses the low 32
	 * bits of profileFlags. Example: 50000 is past 48000 but under 192000 and gives icon 3. 5000,
	 * between 3000 and 12000, gives icon 1, the same as 500 to 2999.
	 */
	public Drawable getRoyalBadge(final Context context) {
		int n;
		if (gender == 0) {
			if (points < 500) {
				return ThemeUtils.getDrawableOrNull(context, R.drawable.zroyal_male_0);
			} else if (points < 3000) {
				return ThemeUtils.getDrawableOrNull(context, R.drawable.zroyal_male_1);
			} else if (points >= 3072000) {
				return ThemeUtils.getDrawableOrNull(context, R.drawable.zroyal_male_6);
			} else if( points >= 768000) {
				return ThemeUtils.getDrawableOrNull(context, R.drawable.zroyal_male_5);
			} else if( points >= 192000) {
				return ThemeUtils.getDrawableOrNull(context, R.drawable.zroyal_male_4);
			} else if( points >= 48000) {
				return ThemeUtils.getDrawableOrNull(context, R.drawable.zroyal_male_3);
			} else if( points >= 12000) {
				return ThemeUtils.getDrawableOrNull(context, R.drawable.zroyal_male_2);
			} else {
				return ThemeUtils.getDrawableOrNull(context, R.drawable.zroyal_male_1);
			}
		} else {
			// The mask keeps the low 32 bits. A value with the top bit set turns negative in the
			// int cast and lands in icon 0.
			n = (int)(profileFlags & 0xFFFFFFFFL);
			if (n < 500) {
				return ThemeUtils.getDrawableOrNull(context, R.drawable.zroyal_female_0);
			} else if (n < 3000) {
				return ThemeUtils.getDrawableOrNull(context, R.drawable.zroyal_female_1);
			} else if (n >= 3072000) {
				return ThemeUtils.getDrawableOrNull(context, R.drawable.zroyal_female_6);
			} else if (n >= 768000) {
				return ThemeUtils.getDrawableOrNull(context, R.drawable.zroyal_female_5);
			} else if (n >= 192000) {
				return ThemeUtils.getDrawableOrNull(context, R.drawable.zroyal_female_4);
			} else if (n >= 48000) {
				return ThemeUtils.getDrawableOrNull(context, R.drawable.zroyal_female_3);
			} else if (n >= 12000) {
				return ThemeUtils.getDrawableOrNull(context, R.drawable.zroyal_female_2);
			} else {
				return ThemeUtils.getDrawableOrNull(context, R.drawable.zroyal_female_1);
			}
		}

	}

	/**
	 * Rounds a value up to the next step of its band and returns {bucket, step}; the steps grow
	 * with the band (3000, 12000, 48000, 192000). Below 500 it gives {500, 500}, from 3072000 it
	 * returns the value itself with step 3072000, and under 12000 it uses three fixed pairs.
	 * Example: 20000 gives 20000/3000 = 6 and 6*3000+3000 = 21000, so {21000, 3000}. An exact
	 * multiple still moves up a step: 21000 gives 24000.
	 */
	public static int[] getAvatarBucket(final int originalSize) {
		int kb = originalSize;
		
		if (kb < 500) {
			return new int[] { 500, 500 };
		}
		if (kb >= 3072000) {
			return new int[] { kb, 3072000 };
		}

		
		if (kb < 12000) {
			if (kb < 6000) {
				return new int[] { 6000, 5500 };
			} else if (kb < 9000) {
				return new int[] { 9000, 3000 };
			} else {
				return new int[] { 12000, 3000 };
			}
			
		}
		if (kb < 48000) {
			kb = (kb / 3000) *3000 + 3000;
			return new int[] { kb, 3000 };
			
		}

		if (kb < 192000) {
			kb = (kb / 12000) *12000 + 12000;
			return new int[] { kb, 12000 };
		}
		if (kb < 768000) {
			kb = (kb / 48000) *48000 + 48000;
			return new int[] { kb, 48000 };
		}
		kb = (kb / 192000) *192000 + 192000;
		return new int[] { kb, 192000 };
		
		
	}

	/**
	 * Returns cachedDrawable whenever it is set. Otherwise it decodes the avatar file, scales it
	 * to a dpSize square and caches the result. A named avatar whose file is not local gives null
	 * without starting a fetch; with no avatar named, the theme's default avatar bitmap at dpSize
	 * is used.
	 */
	public Drawable getAvatarDrawable(final Context context, final int dpSize) {
		if (cachedDrawable != null) {
			return cachedDrawable;
		}

		if (this.avatar != null && this.avatar.length()!= 0) {


			final File f = new File(AppConfig.cacheDir, this.avatar);
			if (f.exists()) {
				final ByteArrayOutputStream baos = new ByteArrayOutputStream();
				BufferedInputStream bis = null;
				try {
					bis = new BufferedInputStream(new FileInputStream(f));

					final Bitmap bitmap = BitmapFactory.decodeStream(bis);
					
					try{bis.close(); } catch (final Exception e){}
							
					// The scale ignores the aspect ratio: a 200x100 picture becomes a px by px
					// square.
					final int px = AppUtils.dpToPx(context, dpSize);
					final Bitmap smallBitmap = Bitmap.createScaledBitmap(bitmap, px, px, true);
					// a picture already at px comes back as the same bitmap, which the avatar keeps
					if (smallBitmap != bitmap) {
						bitmap.recycle();
					}
					cachedDrawable = new AvatarView(context, smallBitmap, true, -1);
					return cachedDrawable;
		

				} catch (final Exception e) {
					Logger.error("Bdy", "ERROR here4", e);
				} finally {
					try {
						baos.close();
					} catch (final Exception e) {
					}
				}
				return null;

			} else {
				return null;
			}
		} else {
			final Bitmap bitmap = ThemeUtils.getAvatarBitmap(context, dpSize);
			if (bitmap != null) {
				cachedDrawable = new AvatarView(context, bitmap, true, -1);
				return cachedDrawable;
			}

		}
		return null;
	}

	public long getProfileFlags() {
		return profileFlags;
	}

	/**
	 * Looks only in the shared bitmap cache under the buddy id, with no file read or fetch, and
	 * returns null on a miss. A verified buddy gets its gender's verified icon on the avatar.
	 */
	public Drawable getCachedAvatarDrawable(final Context context) {
		final Bitmap cachedBitmap = ServiceStub.getCachedBitmap(this.buddyId);
		if (cachedBitmap != null) {
			return new AvatarView(context, cachedBitmap, false, this.isVerified()?getVerifiedIconRes():-1);
		}
		return null;
	}

	/**
	 * Three steps: the shared cache, shown at once; the local file, decoded, cached under the id
	 * and faded in over 100 ms; or a fetch. Returns false only when no avatar is named or decoding
	 * throws. A started or already pending fetch returns true with the default avatar shown.
	 */
	public boolean applyAvatarWaterfall(final Context context, final ImageView imageView) {
		final Bitmap cachedBitmap = ServiceStub.getCachedBitmap(this.buddyId);
		if (cachedBitmap !=null) {
			Drawable drawable;
			// Below API 23 the bitmap is wrapped in PressStateDrawable; from 23 on, a plain
			// BitmapDrawable is used.
			if (Logger.getSdkInt() < 23) {
				drawable = new PressStateDrawable(new BitmapDrawable(context.getResources(), cachedBitmap));
			} else {
				drawable = new BitmapDrawable(context.getResources(), cachedBitmap);
			}
			imageView.setImageDrawable(drawable);
			return true;
		}
		if (this.avatar != null && this.avatar.length()> 0) {

			final File f = new File(AppConfig.cacheDir, this.avatar);
			if (f.exists()) {
				try {
					final BufferedInputStream bis = new BufferedInputStream(new FileInputStream(f));
					final Bitmap bitmap = BitmapFactory.decodeStream(bis);
					try{ bis.close(); } catch(final Exception  e){}
					if (bitmap != null) {
						ServiceStub.cacheBitmap(this.buddyId, bitmap);
					}
					Drawable drawable;
					if (Logger.getSdkInt() < 23) {
						drawable = new PressStateDrawable(new BitmapDrawable(context.getResources(), bitmap));
					} else {
						drawable = new BitmapDrawable(context.getResources(), bitmap);
					}
					final TransitionDrawable dd = new TransitionLayerDrawable(new Drawable[]{new ColorDrawable(Color.TRANSPARENT), drawable});
					imageView.setImageDrawable(dd);
					dd.startTransition(100);
					return true;
				} catch (final Exception e) {
					Logger.error("Bdy", "ERROR in fillAvatarWaterfall", e);
					return false;
				}
			} else {

				// ViewHelper.pendingAvatars holds ids whose fetch was already requested, so a
				// buddy shown in many cells starts only one fetch.
				if (ViewHelper.pendingAvatars.contains(this.buddyId)) {
					imageView.setImageDrawable(ThemeUtils.getThemedDrawable(imageView.getContext(), R.drawable.avatar_unknown_default));

					return true;
				}

				ViewHelper.pendingAvatars.add(this.buddyId);
				IMWrap.getInstance().fetchOnUserIcon(context, this.buddyId, this.avatar);

				imageView.setImageDrawable(ThemeUtils.getThemedDrawable(imageView.getContext(), R.drawable.avatar_unknown_default));
				return true;

			}
		} else {
			return false;
		}

	}



	public boolean isAccountRemoved() {
		return lastSeen == 0;
	}

	/**
	 * Fades the bitmap in from transparent over 100 ms. It changes the view, so it must run on the
	 * UI thread; FileLoadTask reaches it through ApplyBitmapRunnable.
	 */
	final void fadeInBitmap(final Activity activity, final ImageView view, final Bitmap bm) {
		final Drawable[] layers = new Drawable[2];
		layers[0] = new ColorDrawable(Color.TRANSPARENT);

		final AvatarView fgDrawable = new AvatarView(activity, bm, false,this.isVerified()?getVerifiedIconRes():-1);
		layers[1] = fgDrawable;
		
		final TransitionDrawable drawable = new TransitionLayerDrawable(layers);
		view.setImageDrawable(drawable);
		drawable.startTransition(100);
	}

	public boolean hasVip() {
		final int vipType = ((int)flags) & 3;
		return (vipType!=0);
	}
	/**
	 * Each call builds a new crossfade from the two diamond pictures.
	 */
	public static CrossfadeDrawable getDiamondBigPair(final Activity activity) {
		final Resources res = activity.getResources();
		return  new CrossfadeDrawable(activity, res.getDrawable(R.drawable.z_diamond_big_1), res.getDrawable(R.drawable.z_diamond_big_2));
	}
	public static CrossfadeDrawable getVipDiamondPair(final Activity activity) {
		final Resources res = activity.getResources();
		return  new CrossfadeDrawable(activity,res.getDrawable(R.drawable.vip_diamond_super_1_long), res.getDrawable(R.drawable.vip_diamond_super_2_long));
	}

	/**
	 * -191 stands for a null id, which keeps this in line with equals, where two null ids are
	 * equal.
	 */
	@Override
	public int hashCode() {
		return this.buddyId == null ? -191 : this.buddyId.hashCode();
	}

	@Override
	public boolean equals(final Object o) {
		// Compares ids only; any other type, and null, give false.
		try {
			if (!(o instanceof Buddy)) {
				return false;
			}
			final String other = ((Buddy) o).buddyId;
			return buddyId == null ? other == null : buddyId.equals(other);

		} catch (final Exception e) {}
		return false;
	}

	public boolean isIdValid() {
		return AppUtils.isUserId(buddyId);
	}

	/**
	 * For ids that AppUtils.isUserId accepts, everything up to and including the third comma is
	 * dropped. Example: "a,b,c,hello" gives "hello", while "a,b,hello", with only two commas, is
	 * returned whole. Other ids get the stored signature as it is.
	 */
	public String getSignatureText() {
		if (AppUtils.isUserId(buddyId)) {
			String s = this.signature;
			try {
				if (s== null || s.length() == 0) {
					return "";
				}

				int startIdx = s.indexOf(',');
				if (startIdx != -1) {
					startIdx = s.indexOf(',', startIdx+1);
					if (startIdx != -1) {
						startIdx = s.indexOf(',', startIdx+1);
						if (startIdx != -1) {
							s = s.substring(startIdx+1);
						}
					}
				}
			} catch (final Exception e){}


			return s;
		} else {
			return this.signature;
		}
		
	}

	public void setSignature(final String sig) {
		if (sig != null) {
			this.signature = sig;	
		}
		
	}
	/**
	 * Passes the stored lastSeen and the extFlags hidden bit to getLastSeenText.
	 */
	public CharSequence getLastSeenLabel(final Context context, final long serverTime) {
		return getLastSeenText(context, lastSeen, serverTime, isHidden());
	}

	public static void setDrawableOrDefault(final Context context, final ImageView imageView, final Drawable drawable) {
		if (drawable != null) {
			imageView.setImageDrawable(drawable);
		} else {
			imageView.setImageDrawable(ThemeUtils.getThemedDrawable(context, R.drawable.avatar_unknown_default));
		}
	}

	/** loadAvatar for the callers that listen with an UpdateListener (told the fetch's code). */
	public static void loadAvatar(final Activity activity, final ImageView imageView, final String url,
			final int gender, final com.melrabex.chatroulette.callback.UpdateListener listener) {
		loadAvatar(activity, IMWrap.getInstance(), imageView, url, gender, new ITaskCallback.Stub() {
			@Override
			public void notifyTask(int code, String msg) {
				listener.onUpdate(code, msg);
			}
		});
	}

	/**
	 * Loads the avatar file named url from the bitmap cache or the local cache folder;
	 * when the file is missing it is fetched and callback is notified.
	 */
	public static void loadAvatar(final Activity activity, final IMWrap wrap, final ImageView imageView,
			final String url, final int gender, final ITaskCallback.Stub callback) {
		// The bitmap cache is keyed by url here, not by buddy id as in the instance methods, so
		// one picture may sit under both keys. gender -1 leaves the view as it is instead of
		// showing the default avatar. A file that decodes to null also leaves the view unchanged,
		// and the callback is used only on the fetch path.
		if (url != null && url.length() != 0) {
			final Bitmap cachedBitmap = ServiceStub.getCachedBitmap(url);
			if (cachedBitmap == null) {
				final File f = new File(AppConfig.cacheDir, url);
				if (f.exists()) {
					final ByteArrayOutputStream baos = new ByteArrayOutputStream();
					try {
						final BufferedInputStream bis = new BufferedInputStream(new FileInputStream(f));
						final Bitmap bitmap = BitmapFactory.decodeStream(bis);
						try {
							bis.close();
						} catch (final Exception e) {}
						if (bitmap != null) {
							ServiceStub.cacheBitmap(url, bitmap);
							imageView.setImageDrawable(new AvatarView(activity, bitmap, true, -1));
						}
					} catch (final Exception e) {
					} finally {
						try {
							baos.close();
						} catch (final Exception e) {}
					}
				} else {
					if (gender != -1) {
						imageView.setImageDrawable(ThemeUtils.getThemedDrawable(activity, R.drawable.avatar_unknown_default));
					}
					wrap.fetchUserIcon(activity, url, callback);
				}
			} else {
				imageView.setImageDrawable(new AvatarView(activity, cachedBitmap, true, -1));
			}
			return;
		}
		if (gender != -1) {
			imageView.setImageDrawable(ThemeUtils.getThemedDrawable(activity, R.drawable.avatar_unknown_default));
		}
	}

	/**
	 * Shows the avatar, using the cached bitmap when there is one and fetching it otherwise.
	 * @param activity
	 * @param v
	 */
	public void showAvatar(
			final Activity activity,
			final ImageView v
			) {


		// The first path runs when the bubble setting is exactly 5 dp and the buddy is not
		// verified. It shows the cache or the file through loadCachedAvatar and fetches only when
		// the file is missing; RefreshCallback then runs loadCachedAvatar again on success. The
		// other path keeps its result in cachedDrawable.
		if (AppPrefs.getBubblePx(activity, true) == AppUtils.dpToPx(activity, 5)
				&& !isVerified()) {
			
			if (!loadCachedAvatar(activity,v)) {
				loadAvatar(activity,IMWrap.getInstance(),v, avatar, gender, new RefreshCallback(this, activity, v));	
			}
			
		} else {
			if (cachedDrawable != null) {
				v.setImageDrawable(cachedDrawable);
				return;
			}
			
			if (avatar != null && avatar.length() > 0) {
				// This shared cache is keyed by buddy id; a file decoded here is stored under that
				// key for other views.
				Bitmap bitmap = ServiceStub.getCachedBitmap(this.buddyId);
				
				if (bitmap == null) {
					final File f = new File(AppConfig.cacheDir, this.avatar);
					if (f.exists()) {
						final ByteArrayOutputStream baos = new ByteArrayOutputStream();
						BufferedInputStream bis = null;
						try {
							bis = new BufferedInputStream(new FileInputStream(f));
							bitmap = BitmapFactory.decodeStream(bis);
							
							try{
								bis.close();
							} catch (final Exception e) {}
							
							ServiceStub.cacheBitmap(this.buddyId, bitmap);
							
						} catch (final Exception e) {
							
						} finally {
							try {
								baos.close();
							} catch (final Exception e) {}
						}
					} 
					
				}
				
				if (bitmap != null) {
					try  {
						cachedDrawable = new AvatarView(activity, bitmap, true,  -1);
						v.setImageDrawable(cachedDrawable);
						return;
						
						
					} catch (final Exception e) {
						Logger.error("Bdy", e);
					}
					
				} else {
					// No bitmap: the default avatar shows now, and loadAvatar fetches.
					// LoadCallback later decodes the fetched file and replaces the default.
					v.setImageDrawable(ThemeUtils.getThemedDrawable(activity, R.drawable.avatar_unknown_default));
					loadAvatar(activity,IMWrap.getInstance(),v, avatar, gender, new LoadCallback(this, activity, v));	
				}
				
				
			} else {
				v.setImageDrawable(ThemeUtils.getThemedDrawable(activity, R.drawable.avatar_unknown_default));
			}
		}
	}

	/**
	 * Reads only cachedDrawable and the local file, never the shared cache or the network. A new
	 * picture is cached in cachedDrawable, with the verified icon when the buddy is verified.
	 */
	public boolean setAvatarOrDefault(final Context context, final ImageView imageView) {
		if (cachedDrawable != null) {
			imageView.setImageDrawable(cachedDrawable);
			return true;
		}

		Bitmap bitmap = null;
		try {
			if (avatar != null && avatar.length()> 0) {
				final File f = new File(AppConfig.cacheDir, avatar);
				if (f.exists()) {
					final BufferedInputStream bis = new BufferedInputStream(new FileInputStream(f));
					bitmap = BitmapFactory.decodeStream(bis);
					bis.close();
				}
			}
		} catch (final Exception e){}
		if (bitmap != null) {
			cachedDrawable = new AvatarView(context, bitmap, false, this.isVerified()?getVerifiedIconRes():-1);
			imageView.setImageDrawable(cachedDrawable);
			return true;
		}
		imageView.setImageDrawable(ThemeUtils.getThemedDrawable(context, R.drawable.avatar_unknown_default));
		// false when an avatar is set but could not be loaded from the local file
		return avatar == null || avatar.length() == 0;
	}

	/** Shows the user's own avatar drawable, or the default avatar while there is none. */
	public static void setAvatarOrDefault(final Context context, final ImageView imageView, final Drawable own) {
		imageView.setImageDrawable(own != null ? own
				: ThemeUtils.getThemedDrawable(context, R.drawable.avatar_unknown_default));
	}

	/**
	 * A cached bitmap shows at once. A local file is decoded, cached under the id and faded in
	 * over 100 ms; a decode error is swallowed and still returns true. False only when an avatar
	 * is named but its file is missing, after the default has been shown, which callers use to
	 * start a fetch.
	 */
	public boolean loadCachedAvatar(final Context context, final ImageView v) {
		Bitmap bitmap = ServiceStub.getCachedBitmap(this.buddyId);
		if (bitmap != null) {
			v.setImageDrawable(new AvatarView(v.getContext(), bitmap, false,  this.isVerified()?getVerifiedIconRes():-1));
		} else {
			if (avatar != null && avatar.length()> 0) {
				final File f = new File(AppConfig.cacheDir, this.avatar);
				if (f.exists()) {
					try {
						final BufferedInputStream bis = new BufferedInputStream(new FileInputStream(f));
						bitmap = BitmapFactory.decodeStream(bis);
						
						try {
							bis.close();
						} catch (final Exception e){}
						ServiceStub.cacheBitmap(this.buddyId, bitmap);
						
						TransitionDrawable drawable = new TransitionLayerDrawable(new Drawable[]{new ColorDrawable(Color.TRANSPARENT), new AvatarView(context, bitmap, false, isVerified() ? getVerifiedIconRes(): -1)});
						v.setImageDrawable(drawable);
						drawable.startTransition(100);
						
					} catch (final Exception e) {}
				} else {
					v.setImageDrawable(ThemeUtils.getThemedDrawable(context, R.drawable.avatar_unknown_default));
					return false;
				}
				
			} else {
				v.setImageDrawable(ThemeUtils.getThemedDrawable(context, R.drawable.avatar_unknown_default));
			}
		}
		return true;
		
	}
	
	
	
	
	/**
	 * Decodes the full-size file on the calling thread without touching any cache. Returns null
	 * when no avatar is named, when the file is absent or when reading fails.
	 */
	public Bitmap loadAvatarBitmap() {
		if (avatar != null && avatar.length()> 0) {
			BufferedInputStream bis = null;
			try {
				final File f = new File(AppConfig.cacheDir, this.avatar);
				if (f.exists()) {
					bis = new BufferedInputStream(new FileInputStream(f));
					final Bitmap bitmap = BitmapFactory.decodeStream(bis);
					try{
						bis.close();
					} catch (final Exception e) {}
					return bitmap;	
				} 	
			} catch (final Exception e) {
				return null;
			} 
		} 
		return null;
	}

	
	// registered less than a day before serverTime
	public boolean isRecentlyRegistered(final long serverTime) {
		// Bits 47 and up of profileFlags count hours after a fixed base time. Example: 20 hours
		// between that moment and serverTime gives true, 30 hours gives false. A serverTime before
		// the registration also gives true.
		return serverTime - ((profileFlags >> 47) * 3600000L + 1356998400000L) < 86400000L;
	}
	public long getFlags() {
		return flags;
	}
	public void setFlags(final long flags) {
		this.flags = flags;
	}
	public long getLastSeen() {
		return lastSeen;
	}
	public void setLastSeen(final long lastSeen) {
		this.lastSeen = lastSeen;
	}

	/**
	 * Bits 20 to 34 of extFlags (15 bits) count days from a fixed base, and 0 means unknown. The
	 * day count becomes a ms time for UserProfile.calculateAge. Results of 60 or more, and any
	 * exception, give "".
	 */
	public String getAge() {
		try {
			final long age = (this.extFlags>>20) & 32767;
			if (age == 0) {
				return "";
			}
			final int normalizedAge = UserProfile.calculateAge(age* 86400000L + -504921600000L);
			
			if (normalizedAge >= 60) {
				return "";
			}
			return String.valueOf(normalizedAge);
		} catch (final Exception e) {
			return "";
		}
	}
	
	/**
	 * True for the Weibo bit (48) or the extra bit (47) of extFlags.
	 */
	public boolean hasAnyBinding() {
		return this.hasWeiboBind() ||  Buddy.isExtraBound(this.extFlags);
	}
	public boolean hasWeiboBind() {
		return Buddy.isWeiboBound(extFlags); 
	}

	public int getVerifiedIconRes() {
		return this.gender == 0 ? R.drawable.zverified_male:R.drawable.zverified_female;
	}
	/**
	 * Needs the full bitmap in the shared cache; a recycled one is evicted and null is returned.
	 * The 45 dp copy is made once and cached under id + "small", the key mergeProfile evicts when
	 * the avatar changes.
	 */
	public AvatarView getSmallAvatar(final Context context) {
		final Bitmap cachedBitmap  = ServiceStub.getCachedBitmap(this.buddyId);
		if (cachedBitmap == null) {
			return null;
		}
		if (cachedBitmap.isRecycled()) {
			ServiceStub.removeCachedBitmap(this.buddyId);
			return null;
		} 
		Bitmap smallBitmap = ServiceStub.getCachedBitmap(this.buddyId+"small");
		if (smallBitmap == null) {
			final int px = AppUtils.dpToPx(context,45);
			smallBitmap  = Bitmap.createScaledBitmap(cachedBitmap, px, px, true);
			ServiceStub.cacheBitmap(buddyId+"small", smallBitmap);	
		}		
		return new AvatarView(context, smallBitmap, false, -1, AppUtils.dpToPx( context,3));
		
		
	}
	/**
	 * A cache hit fades in at once on the calling thread. A miss decodes the given file on
	 * ServiceStub.executor through FileLoadTask, which caches it under the id and fades it in on
	 * the UI thread. The file argument is used, not the avatar field.
	 */
	public void loadAvatarFromFile(final Activity activity, final ImageView imageView, final File file) {
		final Bitmap cachedBitmap = ServiceStub.getCachedBitmap(this.buddyId);
		if (cachedBitmap == null) {
			ServiceStub.executor.execute(new FileLoadTask(this, file, activity, imageView));
		} else {
			fadeInBitmap( activity, imageView, cachedBitmap);

		}
	}

	/**
	 * Same base and hour count as isRecentlyRegistered. Example: profileFlags >> 47 = 10 puts
	 * registration 10 h after the base, so a serverTime 12 h after the base gives 7200000.
	 */
	public long getTimeSinceRegister(final long serverTime) {
		final long duration =  (this.profileFlags>>47); //(number of hours)
		
		final long registerTime = 1356998400000L + duration * 3600000L;
		
		return (serverTime-registerTime);
	}
	/**
	 * Bands: hidden comes first. Under 1 h since last seen shows online, and over 604800000 ms (7
	 * days) shows the recent text. Anything between is a relative span with minute resolution. A
	 * lastSeen after serverTime gives a negative gap and shows online.
	 */
	public static String getLastSeenText(final Context context, final long mLastSeen, final long serverTime, final boolean isHidden) {
		
		if (isHidden) {
			return context.getString(R.string.status_invisible);
		}
		
		final long sinceLastSeen = serverTime-mLastSeen;
		if (sinceLastSeen < 3600000L) {
			return context.getString(R.string.last_seen_online);
		} else if (sinceLastSeen >604800000L) {
			return context.getString(R.string.last_seen_recently);
		}
		
		return DateUtils.getRelativeTimeSpanString(mLastSeen, serverTime,DateUtils.MINUTE_IN_MILLIS).toString();
	}
	/**
	 * Queries the contract's content URI once for the row with this id and caches its type, so
	 * later calls answer from cachedType. No row caches 0, while an exception leaves the cache at
	 * -1 so the next call queries again. True only for type 1.
	 */
	public boolean isSpecialType(final ContentResolver resolver) {
		if (cachedType > -1) {
			if (cachedType!=1) {
				return false;
			} else {
				return true;
			}
		}
		final String selection = "_id=?";
		final Cursor cur  = resolver.query(PhonebookPadContract.CONTENT_URI, new String[]{"type"}, selection, new String[]{this.buddyId}, null);
		try {
			if (cur==null || cur.getCount() == 0) {
				// Stores 0 and yields false in one step.
				return (cachedType=0)!=0;
			}
			
			cur.moveToFirst();
			final short type =cur.getShort(0);
			cachedType = type;
			return type == 1;
			
		} catch (final Exception e){
			e.printStackTrace();
		}  finally {
			if (cur!= null) {
				try {
					cur.close();
				} catch(final Exception e){}
			}
		}
		return false;
	}
	
	
	/**
	 * Type 1 reads the low 10 bits of extFlags, type 2 bits 10 to 19, and other types give "".
	 * Example: extFlags 3079 (3*1024 + 7) gives "VIP 7" for type 1 and "VIP 3" for type 2.
	 */
	public static String getVipText(final long pFlags, final long extFlags) {
		
		// extFlags for vip id level
		final int vipType = ((int)pFlags) & 3;
		if (vipType==1) {
			return "VIP "+((int)(extFlags & 1023));
		}else if (vipType==2) {
			return "VIP "+((int)((extFlags >> 10) & 1023));
		}
		return "";
	}

	public MyLocation getLocation() {
		return location;
	}
	public void setLocation(MyLocation loc) {
		this.location = loc;
	}
	
	/**
	 * Adds half a day before the integer division, so the count rounds to the nearest day: 36 h
	 * left gives (36+12)/24 = 2. Division truncates toward zero, so any endTime from 36 h before
	 * now to 12 h after now shows the less-than-a-day text; only earlier ones give "". An endTime
	 * of 0 gives "".
	 */
	public static String getDaysLeftText(final Activity activity, final long endTime) {
		final long serverTime =IMWrap.getInstance().getServerTimeOffset();

		if (endTime == 0) {
			return "";
		}

		final long daysLeft = (endTime - serverTime+60000*60*12)/(60000*60*24);
		if (daysLeft <0) {
			return "";
		} else if (daysLeft == 0) {
			return activity.getString(R.string.less_than_one_day);
		} else if (daysLeft == 1) {
			return activity.getString(R.string.day_one_left);
		} else {
			return activity.getString(R.string.days_left, String.valueOf(daysLeft));
		}

	}
	
	
	/**
	 * Builds a row of royal icons, male ones for gender 0 and female ones otherwise. In each band
	 * the count of the band's icon is point divided by the band's base, followed by one lower icon
	 * per step of the band below. Example: 500000 for gender 0 gives nn = 500000/192000 = 2 and n
	 * = 116000/48000 = 2, so two icon-4s, then two icon-3s. 200000 gives nn = 1 and n = 0: a
	 * single icon 4.
	 */
	public static Drawable getRoyalDrawable(final Context context, final int gender, final int point) {
		int n;
		if (gender == 0) {
			if (point < 500) {
				return ThemeUtils.getDrawableOrNull(context, R.drawable.zroyal_male_0);
			} else if (point < 3000) {
				return ThemeUtils.getDrawableOrNull(context, R.drawable.zroyal_male_1);
			} else if (point >= 3072000) {
				return ThemeUtils.getDrawableOrNull(context, R.drawable.zroyal_male_6);
			} else if (point >= 768000) {

				final int nn = point / 768000;
				n = (point % 768000)/192000;

				return buildMixedDrawable(context, nn, n, R.drawable.zroyal_male_5, R.drawable.zroyal_male_4);				
			} else if (point >= 192000) {
				final int nn = point / 192000;
				n = (point % 192000)/48000;

				return buildMixedDrawable(context, nn, n, R.drawable.zroyal_male_4, R.drawable.zroyal_male_3);

			} else if (point >= 48000) {
				final int nn = point / 48000;
				n = (point % 48000)/12000;

				return buildMixedDrawable(context, nn, n, R.drawable.zroyal_male_3, R.drawable.zroyal_male_2);				
			} else if (point >= 12000) {
				final int nn = point / 12000;
				n = (point % 12000)/3000;

				return buildMixedDrawable(context, nn, n, R.drawable.zroyal_male_2, R.drawable.zroyal_male_1);				
			} else {
				// 3000 to 11999 gives point/3000 copies of icon 1, from 1 to 3, with no lower
				// icon, so the -1 id is never looked up.
				final int nn = point / 3000;
				return buildMixedDrawable(context, nn, 0, R.drawable.zroyal_male_1, -1);				
			}
		} else {
			if (gender == 0) {
				if (point < 500) {
					return ThemeUtils.getDrawableOrNull(context, R.drawable.zroyal_male_0);
				} else if (point < 3000) {
					return ThemeUtils.getDrawableOrNull(context, R.drawable.zroyal_male_1);
				} else if (point >= 3072000) {
					return ThemeUtils.getDrawableOrNull(context, R.drawable.zroyal_male_6);
				} else if (point >= 768000) {
					return buildRepeatedDrawable(context, point / 768000, R.drawable.zroyal_male_5);
				} else if (point >= 192000) {
					return buildRepeatedDrawable(context, point / 192000, R.drawable.zroyal_male_4);
				} else if (point >= 48000) {
					return buildRepeatedDrawable(context, point / 48000, R.drawable.zroyal_male_3);
				} else if (point >= 12000) {
					return buildRepeatedDrawable(context, point / 12000, R.drawable.zroyal_male_2);
				} else {
					return buildRepeatedDrawable(context, point / 3000, R.drawable.zroyal_male_1);
				}
			}
			if (point < 500) {
				return ThemeUtils.getDrawableOrNull(context, R.drawable.zroyal_female_0);
			} else if (point < 3000) {
				return ThemeUtils.getDrawableOrNull(context, R.drawable.zroyal_female_1);
			} else if (point >= 3072000) {
				return ThemeUtils.getDrawableOrNull(context, R.drawable.zroyal_female_6);
			} else if (point >= 768000) {

				final int nn = point / 768000;
				n =( point % 768000) / 192000;

				return buildMixedDrawable(context, nn, n, R.drawable.zroyal_female_5, R.drawable.zroyal_female_4);				
			} else if (point >= 192000) {
				final int nn = point / 192000;
				n = (point % 192000)/48000;

				return buildMixedDrawable(context, nn, n, R.drawable.zroyal_female_4, R.drawable.zroyal_female_3);				

			} else if (point >= 48000) {
				final int nn = point / 48000;
				n = (point % 48000)/12000;

				return buildMixedDrawable(context, nn, n, R.drawable.zroyal_female_3, R.drawable.zroyal_female_2);				
			} else if (point >= 12000) {
				final int nn = point / 12000;
				n = (point % 12000)/3000;

				return buildMixedDrawable(context, nn, n, R.drawable.zroyal_female_2, R.drawable.zroyal_female_1);				
			} else {
				final int nn = point / 3000;
				return buildMixedDrawable(context, nn, 0, R.drawable.zroyal_female_1, -1);				
			}
		}
	}

	/**
	 * n copies of resId side by side, each slot as wide as the first copy; n of 1 returns the
	 * single drawable. Example: n = 3 and width 16 give insets (0, 32), (16, 16) and (32, 0).
	 */
	private static Drawable buildRepeatedDrawable(final Context context, final int n, final int resId) {
		if (n == 1) {
			return ThemeUtils.getDrawableOrNull(context, resId);
		}
		final Drawable[] layers = new Drawable[n];
		for (int i=0; i<n; ++i) {
			layers[i] = ThemeUtils.getDrawableOrNull(context, resId);
		}
		final int width = layers[0].getIntrinsicWidth();
		final LayerDrawable drawable = new LayerDrawable(layers);

		for (int i=0; i<n; ++i) {

			drawable.setLayerInset(i, i*width, 0, (n-i-1)*width, 0);
		}
		return drawable;
	}
	/**
	 * The first nHigh slots show highResId and the remaining nLow show lowResId. Every slot takes
	 * the width of the first, high, icon. A total of 1 returns the high icon alone.
	 */
	private static Drawable buildMixedDrawable(final Context context, final int nHigh, final int nLow, final int highResId, final int lowResId) {
		final int n = nLow + nHigh;
		if (n==1) {
			return ThemeUtils.getDrawableOrNull(context, highResId);
		}

		final Drawable[] layers = new Drawable[n];
		for (int i=0; i<n; ++i) {
			layers[i] = ThemeUtils.getDrawableOrNull(context, i<nHigh?highResId:lowResId);
		}
		final int width = layers[0].getIntrinsicWidth();
		final LayerDrawable drawable = new LayerDrawable(layers);

		for (int i=0; i<n; ++i) {
			drawable.setLayerInset(i, i*width, 0, (n-i-1)*width, 0);
		}
		return drawable;
	}
	
	
	
	/**
	 * Once a fetch has succeeded, the aliaF preference is set and later calls return at once. The
	 * request runs on ServiceStub.executor. On success each (id, alias) pair is written as a
	 * preference and prefCache is cleared so getAlias reads the new values. A failed request only
	 * logs and leaves aliaF false, so the next call tries again.
	 */
	public static void syncAliasFromServer(final Context context) {
		final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		
		if (!pref.getBoolean("aliaF", false)) {
			
			ServiceStub.executor.execute(new Runnable() {
				ListRequest<Pair<String,String>> request;

				@Override
				public void run() {

					request = new GetNicknameRequest();

					if (request.execute() == 0)  {
						// The flag is written even when the list is empty, so an empty answer is
						// not requested again.
						pref.edit().putBoolean("aliaF", true).apply();
						
						final List<Pair<String,String>> list = request.getItems();

						if (list != null && list.size() > 0) {

							SharedPreferences.Editor editor = pref.edit();

							for(final Pair<String,String> nicPair: list) {

								editor.putString(nicPair.first, nicPair.second);

							}
							editor.apply();
							Buddy.prefCache.clear();
						}

					} else {
						Log.e("Bdy", "ERROR occored!!!");
					}


								
				}
			});
		}
	}

	
	/**
	 * 0 gives the male label, 1 the female label and any other value the either label.
	 */
	public static String getGenderLabel(final Context context, final int gender) {
		return context.getString(gender == 0?R.string.gender_male: (gender == 1? R.string.gender_female:R.string.gender_either));
	}
	
	/**
	 * The fixed id "10003" is the account getDisplayNameOrStatus shows as the message center.
	 * buddyId must not be null here.
	 */
	public boolean isSystemAccount() {
		return (this.buddyId.equals("10003"));
	}

	/**
	 * True only while lastSeen still holds the constructor's 1688888 and AppUtils.isUserId rejects
	 * the id.
	 */
	public boolean isPlaceholder() {
		final long mLastSeen = lastSeen;
		return (mLastSeen == 1688888) && !isIdValid();
	}
	public long getExtFlags() {
		return extFlags;
	}

	public boolean isVerified() {
		return isFlagBit4(flags);
	}


	// ---- The names other versions of the app give these members; they read the same fields. ----

	/** Seconds-free distance in metres that the nearby list last reported, -1 while unknown. */
	private long distance = -1;
	private long score;
	/**
	 * Written only by setUpdateTime; it stays 0 until stamped, which makes needsUpdate true.
	 */
	private long updateTime;
	private String chatId = "";
	/** Set by the profile screen from the loaded profile (that version's gender field). */
	public int note;
	/** The icon drawable a profile screen keeps for this buddy; null makes showIcon reload it. */
	public transient Drawable cachedIcon;
	/** A running avatar load that a list cancels when the avatar name changes. */
	public transient android.os.CancellationSignal avatarTask;

	public static Buddy fromJson(final JSONObject json) throws JSONException {
		return createFromJSON(json);
	}

	public JSONObject toJson() {
		return toJSON();
	}

	/**
	 * getHiNo, getHiNum, getUid and getUserId all return buddyId unchanged.
	 */
	public String getHiNo() {
		return buddyId;
	}

	/** An old chat room carried as a buddy: entering it names the room by its number. */
	public RoomInfo getRoomInfo() {
		return new RoomInfo(buddyId);
	}

	public String getHiNum() {
		return buddyId;
	}

	public String getUid() {
		return buddyId;
	}

	public String getUserId() {
		return buddyId;
	}

	/**
	 * The raw server name, with no alias or status text; the Context overloads of getName and
	 * getNickname go through getDisplayName.
	 */
	public String getName() {
		return name;
	}

	public String getName(final Context context) {
		return getDisplayName(context);
	}

	public String getNickname() {
		return name;
	}

	public String getNickname(final Context context) {
		return getDisplayName(context);
	}

	/** Sets the name; true when it changed. */
	public boolean updateName(final String name) {
		return name != null && setName(name);
	}

	public void setGender(final int gender) {
		this.gender = gender;
	}

	/**
	 * These five getters return the same avatar file name that the load methods look up in
	 * AppConfig.cacheDir.
	 */
	public String getAvatarUrl() {
		return avatar;
	}

	public String getAvatarLink() {
		return avatar;
	}

	public String getAvatarName() {
		return avatar;
	}

	public String getImageUrl() {
		return avatar;
	}

	public String getIconLink() {
		return avatar;
	}

	/**
	 * The two void setters drop setAvatar's changed result, and null is ignored as in setAvatar.
	 */
	public void setAvatarName(final String name) {
		setAvatar(name);
	}

	public void setAvatarUrl(final String url) {
		setAvatar(url);
	}

	/** Sets the avatar file name; true when it changed. */
	public boolean setImage(final String img) {
		return setAvatar(img);
	}

	public boolean updateImage(final String img) {
		return setAvatar(img);
	}

	public boolean updateImageUrl(final String img) {
		return setAvatar(img);
	}

	public String getSignature() {
		return signature;
	}

	/**
	 * getSignature and getStatus return the raw stored text; getDescription and getStatusMessage
	 * return the text trimmed by getSignatureText.
	 */
	public String getDescription() {
		return getSignatureText();
	}

	public String getStatus() {
		return signature;
	}

	public String getStatusMessage() {
		return getSignatureText();
	}

	/** 0 when there is no status message to show, else 1. */
	public int getStatusType() {
		final String text = getSignatureText();
		return text == null || text.length() == 0 ? 0 : 1;
	}

	public long getLastOnline() {
		return lastSeen;
	}

	/** 1 while the buddy hides its online state, else 0. */
	public int getOnlineState() {
		return isHidden() ? 1 : 0;
	}

	public String getAgeText() {
		return getAge();
	}

	/** The country code of the buddy's location, null when unknown. */
	public String getRegion() {
		return location == null ? null : location.countryCode;
	}

	public long getDistance() {
		return distance;
	}

	public void setDistance(final long distance) {
		this.distance = distance;
	}

	/** The location-hiding profile bit (the one createFromJSON honours) or a hidden location. */
	public boolean isDistanceHidden() {
		return (profileFlags & 0x2000000000L) != 0 || (location != null && location.isHidden());
	}

	public void setScore(final long score) {
		this.score = score;
	}

	public void setUpdateTime(final long time) {
		this.updateTime = time;
	}

	/** True when the stored copy is older than a day (or was never stamped). */
	public boolean needsUpdate() {
		// Compares against the device clock (System.currentTimeMillis), not the server time the
		// other time checks use.
		return System.currentTimeMillis() - updateTime > DateUtils.DAY_IN_MILLIS;
	}

	/** A placeholder or an unstamped buddy must be fetched again. */
	public boolean needsRefresh() {
		return isPlaceholder() || needsUpdate();
	}

	/** The user type word is the flags word the server sends as "ut". */
	public void setUserType(final long userType) {
		this.flags = userType;
	}

	public void setChatId(final String chatId) {
		this.chatId = chatId;
	}

	// ---- flag rules ----

	/** VIP type in the low two bits of the user type. */
	public static boolean isVip(final long userType) {
		return hasVipType(userType);
	}

	public boolean isVip() {
		return hasVip();
	}

	/** The VIP level number: type 1 in the low 10 bits of extFlags, type 2 in bits 10 to 19. */
	public int getVipLevel() {
		final int vipType = getVipType();
		return vipType == 1 ? (int) (extFlags & 1023) : vipType == 2 ? (int) ((extFlags >> 10) & 1023) : 0;
	}

	/** The VIP end time in ms: bits 9 and up of the flags hold seconds (see isSeenRecently). */
	public long getVipExpiry() {
		return (flags >> 9) * 1000L;
	}

	/** Levels 1 and 2 have a diamond icon: the VIP type. */
	public int getDiamondLevel() {
		return getVipType();
	}

	/** Suspended (banned) accounts have bit 2 of the user type set. */
	public static boolean isSuspended(final long userType) {
		return isPrivateFlag(userType);
	}

	public static boolean isAccountBanned(final long userType) {
		return isPrivateFlag(userType);
	}

	public boolean isBlocked() {
		return isBanned();
	}

	public boolean isRemoved() {
		// Counts negative values as removed too, unlike isAccountRemoved, which tests for exactly
		// 0.
		return lastSeen <= 0;
	}

	public boolean isDeleted() {
		return isAccountRemoved();
	}

	/** An anonymous buddy hides its profile: the private flag bit of the profile flags. */
	public boolean isAnonymous() {
		return isPrivateFlag(profileFlags);
	}

	public boolean isChatDisabled() {
		// Banned (flags bit of value 4) or a lastSeen of 0 or below.
		return isBanned() || isRemoved();
	}

	public boolean isAvatarVerified() {
		return isVerified();
	}

	/** Email bound: bit 5 of the high word (beside the mobile bit 4); verified: bit 6. */
	public static boolean isEmailBound(final long flags) {
		return ((flags >> 32) & 32L) != 0;
	}

	public static boolean isEmailVerified(final long flags) {
		return ((flags >> 32) & 64L) != 0;
	}

	/** The primary social account is the Weibo binding, the secondary the extra one. */
	public static boolean hasPrimarySocialAccount(final long flags) {
		return isWeiboBound(flags);
	}

	public static boolean hasSecondarySocialAccount(final long flags) {
		return isExtraBound(flags);
	}

	public boolean hasPrimarySns() {
		return hasWeiboBind();
	}

	public boolean hasSecondarySns() {
		return isExtraBound(extFlags);
	}

	public boolean hasSnsLinks() {
		return hasAnyBinding();
	}

	public boolean hasExtraButtons() {
		return hasAnyBinding();
	}

	public boolean hasExtraButton1() {
		return hasPrimarySns();
	}

	public boolean hasExtraButton2() {
		return hasSecondarySns();
	}

	/** 2 when the account behind the button is bound, else 0. */
	public int getExtraButton1State() {
		return hasPrimarySns() ? 2 : 0;
	}

	public int getExtraButton2State() {
		return hasSecondarySns() ? 2 : 0;
	}

	/** The message center account. */
	public boolean isSystem() {
		return isSystemAccount();
	}

	/** The team's own 100xx accounts other than the message center. */
	public boolean isOfficial() {
		// True for any id AppUtils.isUserId accepts, except "10003".
		return isIdValid() && !isSystemAccount();
	}

	public boolean isSupport() {
		return isOfficial();
	}

	public boolean isService() {
		return isOfficial();
	}

	/** A channel is a team account that shows ads (bit 3 of the profile flags). */
	public boolean isChannel() {
		return isOfficial() && showsAd();
	}

	public boolean showsAd() {
		return (profileFlags & 8L) != 0;
	}

	/** True when this id names one of the user's groups. */
	public boolean isGroup() {
		// A linear scan of ServiceStub.groupList; a null list counts as no groups.
		final List<Group> groups = ServiceStub.groupList;
		if (groups != null) {
			for (final Group g : groups) {
				if (buddyId.equals(g.getGroupId())) {
					return true;
				}
			}
		}
		return false;
	}

	/** A buddy of a voice room has a room background in the profile flags (bit 4). */
	public boolean hasRoomBackground() {
		return (profileFlags & 16L) != 0;
	}

	/** A chat with no stored messages yet: nothing was stamped for it. */
	public boolean hasNoMessages() {
		return lastSeen == 1688888;
	}

	public boolean isPhoneContact(final ContentResolver resolver) {
		return isSpecialType(resolver);
	}

	// ---- levels ----

	private static final int[] LEVEL_BOUNDS = {500, 3000, 12000, 48000, 192000, 768000, 3072000};

	/**
	 * The next points bound above points and the span from the bound below it, from the royal
	 * thresholds getRoyalDrawable uses. Past the top bound the top span is kept.
	 */
	public static int[] getLevelBounds(final int points) {
		// Example: 5000 passes 500 and 3000, stops at 12000 and returns {12000, 9000}. 0 gives
		// {500, 500}. 4000000 passes every bound and gets {3072000, 2304000}.
		int low = 0;
		for (final int bound : LEVEL_BOUNDS) {
			if (points < bound) {
				return new int[]{bound, bound - low};
			}
			low = bound;
		}
		final int top = LEVEL_BOUNDS[LEVEL_BOUNDS.length - 1];
		return new int[]{top, top - LEVEL_BOUNDS[LEVEL_BOUNDS.length - 2]};
	}

	/** Points still missing to the next level. */
	public int getLevelPoints() {
		// At or past the top bound the difference is zero or negative, and max keeps it at 0; 5000
		// points gives 12000 - 5000 = 7000.
		return Math.max(0, getLevelBounds(points)[0] - points);
	}

	/** 2 for a premium level, 1 for any other level, 0 for none. */
	public static int getLevelType(final int level) {
		return AppConfig.isPremiumLevel(level) ? 2 : level > 0 ? 1 : 0;
	}

	public boolean hasLevel() {
		return level > 0;
	}

	// ---- drawables ----

	public static CrossfadeDrawable createVipBackground(final Activity activity) {
		return getDiamondBigPair(activity);
	}

	public static CrossfadeDrawable createVipBadgeBackground(final Activity activity) {
		return getVipDiamondPair(activity);
	}

	public boolean hasAvatarBorder() {
		return hasVip();
	}

	/** Gold for VIP type 2, violet for the others. */
	public int getAvatarBorderColor() {
		return getVipType() == 2 ? 0xFFFFB300 : 0xFF8E24AA;
	}

	public Drawable getBadgeDrawable(final Context context) {
		return getBadgeLayers(context);
	}

	public Drawable getNameDrawable(final Context context) {
		return getRoyalBadge(context);
	}

	public Drawable getStateDrawable(final Context context) {
		return isVerified() ? ThemeUtils.getDrawableOrNull(context, getVerifiedIconRes()) : null;
	}

	public Drawable getStatusDrawable(final Context context) {
		return getSocialBadges(context, IMWrap.getInstance().getServerTimeOffset());
	}

	/**
	 * The mark shown beside the distance on the waterfall grid: the buddy's status badges (null
	 * when there are none); myFlags are the viewer's own flags (IMWrap.getMyState).
	 */
	public Drawable getIndicator(final Context context, final long myFlags) {
		return getStatusDrawable(context);
	}

	/** The VIP badge text, e.g. "VIP 5"; expiry is the end of the VIP time in ms. */
	public static String getVipLabel(final int level, final long expiry) {
		return "VIP " + level;
	}

	public Drawable getIcon(final Context context) {
		return getCachedAvatarDrawable(context);
	}

	public Drawable getCachedAvatar(final Context context) {
		return getCachedAvatarDrawable(context);
	}

	public static boolean isCustomIcon(final String url) {
		// Any non-empty name that does not start with "http" counts, so a plain file name does and
		// a web address does not.
		return url != null && url.length() > 0 && !url.startsWith("http");
	}

	/** Loads an avatar file by name into the view, the default avatar while it is missing. */
	public static void loadIcon(final Activity activity, final String url, final ImageView imageView) {
		// Passes gender 0 so the default avatar shows while the file is missing.
		loadAvatar(activity, IMWrap.getInstance(), imageView, url, 0, null);
	}

	public void loadIcon(final ImageView imageView) {
		showIcon(imageView);
	}

	/**
	 * cachedIcon is set only when setAvatarOrDefault returns true, which includes the default
	 * shown for a buddy with no avatar. After a failed load it stays null, so the next call tries
	 * again.
	 */
	public void showIcon(final ImageView imageView) {
		if (cachedIcon != null) {
			imageView.setImageDrawable(cachedIcon);
		} else if (setAvatarOrDefault(imageView.getContext(), imageView)) {
			cachedIcon = imageView.getDrawable();
		}
	}

	/** Shows the avatar, with the loading drawable (an animation) until the picture is there. */
	public void loadAvatar(final Activity activity, final ImageView imageView, final Drawable loading) {
		// showAvatar replaces this drawable on its synchronous paths, and on the fetch paths it
		// puts the default avatar in first.
		imageView.setImageDrawable(loading);
		showAvatar(activity, imageView);
	}

	/** Shows the avatar in a view of the screen it is on (a menu header). */
	public void loadAvatar(final ImageView imageView) {
		// A view whose context is not an Activity is left unchanged.
		if (imageView.getContext() instanceof Activity) {
			showAvatar((Activity) imageView.getContext(), imageView);
		}
	}

	public void refreshAvatar(final Activity activity, final ImageView imageView) {
		showAvatar(activity, imageView);
	}

	public void showAvatarFromFile(final Activity activity, final ImageView imageView, final File file) {
		loadAvatarFromFile(activity, imageView, file);
	}

	public boolean showAvatarOrDefault(final Activity activity, final ImageView imageView) {
		return setAvatarOrDefault(activity, imageView);
	}

	public void showDefaultAvatar(final Activity activity, final ImageView imageView) {
		imageView.setImageBitmap(ThemeUtils.getAvatarBitmap(activity, 45));
	}

	/** Copies the profile's fields; true when something visible changed. */
	public boolean update(final OthersProfile profile) {
		return mergeProfile(profile);
	}


	// ---- What the older profile screens set and read. ----

	/** The interest the profile shows (the profile's index) and the online state it reports. */
	private int category, state;

	public void setIconLink(final String link) {
		setAvatar(link);
	}

	/** The verification word is the profile flags word. */
	public void setVerifyInfo(final long verifyInfo) {
		this.profileFlags = verifyInfo;
	}

	/**
	 * Same word as setVerifyInfo: both overwrite profileFlags whole.
	 */
	public void setPrivacy(final long privacy) {
		this.profileFlags = privacy;
	}

	/** The social account word is the extFlags word (bits 47 and 48 hold the bindings). */
	public void setSnsInfo(final long snsInfo) {
		this.extFlags = snsInfo;
	}

	/**
	 * setActiveTime and setLastOnline both write lastSeen.
	 */
	public void setActiveTime(final long time) {
		this.lastSeen = time;
	}

	public void setLastOnline(final long time) {
		this.lastSeen = time;
	}

	/** The older screen passes the gender under this name (see OthersProfile.getRank). */
	public void setRank(final int rank) {
		this.gender = rank;
	}

	public void setCategory(final int category) {
		this.category = category;
	}

	public void setState(final int state) {
		this.state = state;
	}

	/** A profile hidden from others: the private bit of the privacy word. */
	public static boolean isAnonymousSetting(final long privacy) {
		return isPrivateFlag(privacy);
	}

	/**
	 * A null info is formatted as "".
	 */
	public static CharSequence formatInfo(final Activity activity, final String info) {
		return AppUtils.formatText(activity, info == null ? "" : info);
	}

	/** The last-seen text; a non-zero state means the buddy hides its online time. */
	public static String getOnlineText(final Context context, final long lastOnline, final long now, final int state) {
		return getLastSeenText(context, lastOnline, now, state != 0);
	}

	/** "level (points to the next level)". */
	public static String getLevelText(final int level, final int levelPoints) {
		return level + " (" + levelPoints + ")";
	}

	/** Only the user's own profile can be raised in the lists. */
	public boolean canRiseUp(final Buddy me) {
		// Compares ids; a null me gives false.
		return me != null && buddyId.equals(me.getId());
	}

	/** The state icon beside the status line; none on the user's own profile. */
	public Drawable getStatusIcon(final Context context, final Buddy me) {
		return canRiseUp(me) ? null : getStateDrawable(context);
	}

	/** Shows the buddy's display name where a group notice names the buddy by id. */
	public void formatNotice(final Activity activity, final TextView noteView, final IMWrap wrap) {
		final CharSequence text = noteView.getText();
		if (text != null && text.toString().contains(buddyId)) {
			// String.replace swaps every occurrence of the id in the text for the display name.
			noteView.setText(text.toString().replace(buddyId, getDisplayName(activity)));
		}
	}

}
