/*
 * Keeps the app's account, login, appearance, location and recent-list state, mostly as key-value
 * pairs across several SharedPreferences files: "rxs" for account data, "rxp" for the profile
 * JSON, "srxRmt" and "srmt" for session and location data, "uPdTs", "viPSub", and the default
 * preferences. Recent groups and chats are stored as Java-serialised lists in app-private files.
 * Static fields keep in-memory copies of some values so hot paths skip disk reads. The methods
 * that write those values reset or update the copies, and clearOnLogout resets most of them at
 * once. isShowTyping and isHideKeyboard return false until initialize, initActivity or
 * loadTypingPrefs has loaded them.
 */
package com.velbetro.sayhi;

import androidx.core.util.AtomicFile;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.util.Log;

import app.util.Logger;

import com.melrabex.chatroulette.plugin.ThemeUtils;
import com.melrabex.chatroulette.structs.Group;
import com.melrabex.chatroulette.structs.MyLocation;
import com.melrabex.chatroulette.structs.MyProfile;
import com.melrabex.chatroulette.structs.UserProfile;

import common.customview.AvatarView;
import common.utils.AppUtils;

import java.io.BufferedInputStream;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Lint's CommitPrefEdits warning is silenced for the whole class, which mixes apply() with
 * synchronous commit() calls in the registration methods.
 */
@SuppressLint("CommitPrefEdits")
public class AppPrefs {
	
	/**
	 * In-memory copy of "pre_show_typing" from the default preferences, filled by loadTypingPrefs
	 * and changed by setShowTyping without writing to disk.
	 */
	private static boolean showTypingEnabled;

	/**
	 * In-memory copy of "pre_hide_keyboard", filled by loadTypingPrefs; setHideKeyboard changes
	 * only this field.
	 */
	private static boolean hideKeyboard;

	/**
	 * Result of the first loadRecentChats call, which may be an empty list after a failed read;
	 * only clearOnLogout resets it to null.
	 */
	private static List<String> cachedRecentChats;

	/**
	 * Cached "hiNo"; a null value means not yet read, so getHiNo reads from disk again until a
	 * non-null value is found.
	 */
	private static String cachedHiNo;
	
	/**
	 * Avatar built once by getAvatarBitmap and reused; saveBubble, saveBubbleWithPx, clearCache
	 * and clearOnLogout drop it so the next call rebuilds it.
	 */
	private static AvatarView cachedAvatar;
	
	/**
	 * Set once getAvatarBitmap has asked for the icon to be fetched, so the request is sent at
	 * most once while this class stays loaded.
	 */
	private static boolean avatarLoadAttempted;
	
	/**
	 * Cached "bbbpx" for getBubblePx; 0 means not loaded, and the bubble savers reset it to 0.
	 */
	private static int cachedBubblePx;
	
	/**
	 * Caches only a true "sHs" value; while it is false, isServerFlagSet reads the preference each
	 * time.
	 */
	private static boolean serverFlagSet;
	
	/**
	 * Becomes true after the first markMsgReceivedOnce or any markMsgReceived call, and is never
	 * reset here.
	 */
	private static boolean msgReceivedFlag;
	
	/**
	 * Unpacks the ARGB int stored under "npT" into {a, r, g, b}. For example, 0xFF102030 gives
	 * {255, 16, 32, 48}. A missing or zero value, or any exception, gives null.
	 */
	public static int[] getPreferredColor(Context context) {
		try {
			final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
			if (pref.contains("npT")) {
				final int sigColor = pref.getInt("npT", 0);
				if (sigColor != 0) {
					// An unsigned shift keeps alpha in 0..255; a signed shift of 0xFF102030 would
					// give -1.
					final int a = sigColor >>> 24;
					final int r = (sigColor >> 16) & 0xFF;
					final int g = (sigColor >> 8) & 0xFF;
					final int b = (sigColor) & 0xFF;
					return new int[]{a,r,g,b};
				}
			}
		} catch (Exception e) {
		}
		return null;	
	}


	/**
	 * Wipes per-account state but keeps a few values. It reads the saved email, backup email,
	 * "lgoutHN" name and backup key first, then clears "rxs" and writes them back along with the
	 * shortcut flag. It also empties "rxp", "srxRmt" and the plug-in list, deletes both
	 * recent-list files, and resets the static caches. In the default preferences, only three user
	 * settings survive.
	 */
	public static void clearOnLogout(Context context) {
		final SharedPreferences prefs =  context.getSharedPreferences("rxs", Context.MODE_PRIVATE);
		final String email1 = getEmail(context);
		// Reads the backup email before the clear below; after clear() it would be gone.
		final String email2 = context.getSharedPreferences("rxs", Context.MODE_PRIVATE).getString("emlBkup", "");
		final String fb = prefs.getString("lgoutHN", null);
		final String key = getSavedPassKey(context);
		final Editor editor = prefs.edit();
		// clear() is applied before the puts in the same editor, so the values written below
		// survive the clear.
		editor.clear();
		editor.putBoolean("sctC", true); // Don't re-install launcher shortcut after clearing history		
		if (fb != null) {
			editor.putString("lgoutHN", fb);
		}
		if (email1 != null && email1.length() > 0) {
			editor.putString("eml", email1);
		}
		if (email2 != null && email2.length() > 0) {
			editor.putString("emlBkup", email2);
		}
		if (key != null && key.length() > 0) {
			editor.putString("skpk8", key);
		}
		editor.apply();
		
		context.getSharedPreferences("rxp", Context.MODE_PRIVATE).edit().clear().apply();
		
		context.getSharedPreferences("srxRmt", Context.MODE_PRIVATE).edit().clear().apply();
		
		context.deleteFile("rchats.dat");
		
		context.deleteFile("rgrp.dat");
		
		cachedAvatar = null;
		cachedHiNo = null;
		cachedRecentChats = null;
		// Zero makes getBubblePx read "bbbpx" again on its next guessNull call.
		cachedBubblePx = 0;
		
		// Clear plug-ins
		SharedPreferences settings = context.getSharedPreferences("PlugInList", Context.MODE_PRIVATE);
		if (settings != null) {
			settings.edit().clear().apply();
		}
		
		// Clear preferences (partially)
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		// The three defaults here match loadTypingPrefs and the readers, so only non-default
		// choices need writing back after the clear.
		boolean showTyping = pref.getBoolean("pre_show_typing", true);
		boolean hide = pref.getBoolean("pre_hide_keyboard", false);
		boolean showProfile = pref.getBoolean("pre_display_icon", false);
		// apply() updates the in-memory map at once, so the later separate puts land after this
		// clear.
		pref.edit().clear().apply();
		if (!showTyping) {
			pref.edit().putBoolean("pre_show_typing", false).apply();
		}
		if (hide) {
			pref.edit().putBoolean("pre_hide_keyboard", true).apply();
		}
		if (showProfile) {
			pref.edit().putBoolean("pre_display_icon", true).apply();
		}
		
		// Drops the service's in-memory group list so it cannot outlive the deleted "rgrp.dat".
		ServiceStub.groupList = null;
		final File file = context.getFileStreamPath("rgrp.dat");
		if (file.exists()) {
			file.delete();
		}
		
	}


	/**
	 * Stores an email login (type 1) in "rxs" and mirrors the email to "emlBkup". Nothing is
	 * written when email, password and "hiNo" already match and the login type is already 1. When
	 * a write happens, the email is also written as plain text to "_acceml" in AppConfig.cacheDir,
	 * and failures of that file write are ignored.
	 */
	public static void saveCredentials(Context context, String password,
			String email, int gender, String hiNo) {
		SharedPreferences settings = context.getSharedPreferences("rxs", Context.MODE_PRIVATE);
		String storedEmail = settings.getString("eml", "");
		String storedPassword = settings.getString("pwd", "");
		String storedHiNo = settings.getString("hiNo", "");
		// Stored values default to "", so a null argument never matches and always forces a write.
		if (storedEmail.equals(email) && storedPassword.equals(password) && storedHiNo.equals(hiNo) 
				&& getLoginType(context) == 1) {
			// Do nothing
		} else {
			Editor editor = settings.edit();
			editor.putString("eml", email);
			editor.putString("pwd", password);
			editor.putInt("gender", gender);
			editor.putString("hiNo", hiNo);
			editor.putInt("rLaN", 1);
			editor.putString("emlBkup", email);
			editor.apply();
			
			try {
				final File accEmail = new File(AppConfig.cacheDir, "_acceml");
				if (!accEmail.exists()) accEmail.createNewFile();
				BufferedWriter writer = new BufferedWriter(new FileWriter(accEmail));
				writer.write(email); 
				writer.close();
			} catch (Exception e) {}
		}
	}
	
	/**
	 * Defaults to true when "nTf" was never set; any exception while reading gives false.
	 */
	public static boolean isExitClearLoc(Context context) {
		try {
			return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("nTf", true);
		} catch (Exception e) {
		}
		return false;
	}

	/**
	 * Returns null when no backup key is stored; clearOnLogout keeps this value across logout.
	 */
	public static String getSavedPassKey(Context context) {
		return context
		.getSharedPreferences("rxs", Context.MODE_PRIVATE).getString("skpk8", null);
	}
	
	/**
	 * Fills the two static flags that isShowTyping and isHideKeyboard return, using the same
	 * defaults as clearOnLogout.
	 */
	public static void loadTypingPrefs(Context context) {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		showTypingEnabled = pref.getBoolean("pre_show_typing", true);
		hideKeyboard = pref.getBoolean("pre_hide_keyboard", false);
	}

	public static boolean isAccountDeleted(Activity activity) {
		return activity.getSharedPreferences("rxs", Context.MODE_PRIVATE).getBoolean("aCcDel", false);
	}


	/**
	 * The install counts as used when any one of three marks exists: a login type, a device id, or
	 * both email and password.
	 */
	public static boolean isFreshInstall(Context context) {
		SharedPreferences settings = context.getSharedPreferences("rxs", Context.MODE_PRIVATE);
		if (settings.getInt("rLaN", -1) != -1) return false;
		if (settings.getString("deviceId", null) != null) return false;
		if (settings.getString("eml", null) != null && settings.getString("pwd", null) != null) return false;
		return true;
	}

	public static boolean isHideKeyboard() {
		return hideKeyboard;
	}

	/**
	 * The first call marks the flag in memory and returns the stored "msgRcv" value. Every later
	 * call returns true without reading disk, even if the stored value was false.
	 */
	public static boolean markMsgReceivedOnce(Context context) {
		if (msgReceivedFlag) {
			return true;
		}
		msgReceivedFlag = true;
		return context.getSharedPreferences("rxs", Context.MODE_PRIVATE).getBoolean("msgRcv", false);
	}

	/**
	 * Defaults to true, so the thing counts as shown until setAlreadyShown stores false.
	 */
	public static boolean isAlreadyShown(Context context) {
		return context.getSharedPreferences("rxs", Context.MODE_PRIVATE).getBoolean("alrShnw", true);
	}

	/**
	 * Compares against "" when no session id is stored, so only an empty id matches then.
	 */
	public static boolean isSessionId(RouletteService activity, String id) {
		String sId = activity.getSharedPreferences("srmt", Context.MODE_PRIVATE).getString("sId", "");
		return sId.equals(id);
	}


	public static boolean isShowTyping() {
		return showTypingEnabled;
	}

	/**
	 * Caches only a true result; a false result leaves the field false, so the preference is read
	 * again next time.
	 */
	public static boolean isServerFlagSet(Context context) {
		if (serverFlagSet) {
			return true;
		}
		serverFlagSet = context.getSharedPreferences("rxs", Context.MODE_PRIVATE).getBoolean("sHs", false);
		return serverFlagSet;
	}


	public static boolean isVip(Context context) {
		// Mode 0 is the same as Context.MODE_PRIVATE.
		return context.getSharedPreferences("viPSub", 0).getBoolean("vip", false);
	}

	/**
	 * Stores coordinates as micro-degree ints. For example, latitude 48.856613 becomes 48856613;
	 * the cast truncates toward zero. getLastLocation divides by 1000000.0 to turn them back into
	 * degrees. An empty location is ignored, so the last stored one stays.
	 */
	public static void saveLocation(Context context, MyLocation myLocation) {
		if (myLocation.isEmpty()) return;
		Editor editor = context.getSharedPreferences("srxRmt", Context.MODE_PRIVATE).edit();
		final int latInt = (int) ((myLocation.latitude)*1E6); 
		final int lonInt = (int) ((myLocation.longitude)*1E6); 
		editor.putInt("LocLat", latInt);
		editor.putInt("LocLon", lonInt);
		editor.putString("LocCou", myLocation.title);
		editor.putString("LocAdmin", myLocation.address);
		editor.putString("LocCity", myLocation.info);
		editor.apply();
	}


	/**
	 * Stores a bubble style with a fixed 5 dp size converted to pixels, then drops the cached
	 * avatar and bubble size so both are rebuilt from the new values.
	 */
	public static void saveBubble(Context context, String bubble, int my, int others) {
		context.getSharedPreferences("rxs", Context.MODE_PRIVATE).edit().putString("bbble", bubble).putInt("bbbleme", my).putInt("bbbleoth", others)
			.putInt("bbbpx", AppUtils.dpToPx(context, 5)).apply();
		cachedAvatar = null;
		cachedBubblePx = 0;
	}


	/**
	 * 
	 * @param context
	 * @param bubble
	 * @param my
	 * @param others
	 * @param px
	 * 			Bubble size in dp, converted to px. 1 is stored as is.
	 */
	
	public static void saveBubbleWithPx(Context context, String bubble, int my, int others, int px) {
		// px 1 is stored raw; any other value is treated as dp, so 5 becomes dpToPx(context, 5).
		if (px == 1) {
		context.getSharedPreferences("rxs", Context.MODE_PRIVATE).edit().putString("bbble", bubble).putInt("bbbleme", my).putInt("bbbleoth", others)
			.putInt("bbbpx", px).apply();
		} else {
			context.getSharedPreferences("rxs", Context.MODE_PRIVATE).edit().putString("bbble", bubble).putInt("bbbleme", my).putInt("bbbleoth", others)
				.putInt("bbbpx", AppUtils.dpToPx(context, px)).apply();
			
		}
		cachedAvatar = null;
		
		cachedBubblePx = 0;
	}


	public static void saveAvatar(Context context, Uri uri) {
		context.getSharedPreferences("rxs", Context.MODE_PRIVATE).edit().putString("avatar", uri.toString()).apply();
	}

	public static void setVersionInfo(Context context, int versionCode) {
		context.getSharedPreferences("rxs", Context.MODE_PRIVATE).edit().putInt("syCKey", versionCode).apply();
		
	}

	/**
	 * 
	 * @param context
	 * @param displayName
	 * 			Set to null for no update.
	 * @param userType
	 * 			-1 for no update.
	 * @return true if flag 8 was set in the old user type and is not set in the new one.
	 */

	public static boolean saveDisplayName(Context context, String displayName, long userType) {
		// Starts false, so it only turns true when a userType change clears bit 8.
		boolean shouldClearMem = false;
		SharedPreferences setting = context.getSharedPreferences("rxs", Context.MODE_PRIVATE);
		final long oldType = setting.getLong("usrTye", 0);
		Editor editor = setting.edit();
		if (displayName != null && displayName.length() > 0) {
			editor.putString("displayName", displayName);
		}
		// -1, or the same value as stored, leaves "usrTye" unchanged. For example, an old value of
		// 12 (bits 8 and 4) and a new value of 4 returns true; a new value of 9 returns false
		// because bit 8 stays set.
		if (userType != -1 && oldType != userType) {
			editor.putLong("usrTye", userType);
			boolean oldTicker = (oldType & 8L) != 0;
			if (oldTicker) {
				boolean newTicker = (userType & 8L) != 0;
				if (!newTicker) {
					shouldClearMem = true;
				}
			}
		}
		editor.apply();
		return shouldClearMem;
	}

	/**
	 * Writes the current wall-clock time to a preferences file and key that share the name
	 * "sFgUcT".
	 */
	public static void saveForegroundTime(RouletteService activity) {
		SharedPreferences settings = activity.getSharedPreferences("sFgUcT", Context.MODE_PRIVATE);
		Editor editor = settings.edit();
		editor.putLong("sFgUcT", System.currentTimeMillis());
		editor.apply();
	}


	/**
	 * A null name removes "lgoutHN"; clearOnLogout keeps whatever value is stored here.
	 */
	public static void saveLogoutName(Context context, String name) {
		try {
			SharedPreferences prefs = context.getSharedPreferences("rxs", Context.MODE_PRIVATE);
			if (name != null) {
				prefs.edit().putString("lgoutHN", name).apply();
			} else {
				prefs.edit().remove("lgoutHN").apply();
			}
		} catch (Exception e) {
			Logger.logException("Option", e);
		}
	}

	/**
	 * Failures are swallowed, so getSendTime then keeps returning the earlier value or 0.
	 */
	public static void saveSendTime(Context context, long lastSpTime) {
		try {
			Editor editor = context.getSharedPreferences("srxRmt", Context.MODE_PRIVATE).edit();
			editor.putLong("sendSp", lastSpTime);
			editor.apply();
		} catch (Exception e) {
		}
		
	}

	public static void saveUpdateTime(Context context, long lastUpdate) {
		Editor editor = context.getSharedPreferences("uPdTs", Context.MODE_PRIVATE).edit();
		editor.putLong("uPd", lastUpdate);
		editor.apply();
	}

	/**
	 * Serialises the whole list into "rgrp.dat" through AtomicFile, which writes to a new file and
	 * swaps it in only in finishWrite. A null or empty list returns early and leaves any existing
	 * file as it is. The lock is the Context object passed in, so this only runs exclusively
	 * against loadRecentGroups for callers that pass the same Context instance.
	 */
	public static void saveRecentGroups(Context context, final List<Group> rchatList) {
		if (rchatList == null) return;
		if (rchatList.size() == 0) return;
		synchronized(context) {
			ObjectOutputStream oos = null;
			try {
				File file = context.getFileStreamPath("rgrp.dat");
				if (!file.exists()) {
					file.createNewFile();
				}
				final AtomicFile atomicFile = new AtomicFile(file);
				FileOutputStream fos = atomicFile.startWrite();
				oos = new ObjectOutputStream(fos);
				// Every Group in the list must be serialisable, or writeObject throws and the
				// error is logged.
				oos.writeObject(rchatList);
				fos.close();
				atomicFile.finishWrite(fos);
			} catch (Exception ioe) {
				Logger.logError("Option", "ERROR here in saveRecentChat!",	ioe);
			} finally {
				if (oos != null) {
					try {
						oos.flush();
						oos.close();
					} catch (Exception e1) {
					}
				}
			}
		}
		
	}


	/**
	 * Merges index, update time and points into the profile JSON already stored under "mYpIL".
	 * Other JSON fields stay as they are. With no stored profile, JSON parsing fails, the error is
	 * logged, and nothing is written.
	 */
	public static void saveMyProfile(Context context, MyProfile myProfile) {
		try {
			SharedPreferences prefs = context.getSharedPreferences("rxp", Context.MODE_PRIVATE);
			String json =  prefs.getString("mYpIL", null);
			final JSONObject obj;
			obj = new JSONObject(json);
			obj.put("ii", myProfile.getIndex());
			obj.put("ut", myProfile.getUpdateTime());
			obj.put("pts", myProfile.getPoints());
			prefs.edit().putString("mYpIL", obj.toString()).apply();
		} catch (Exception e) {
			Logger.logError("Option", "ERROR in saveMyProfile!!", e);
		} 
		
	}

	
	public static void saveUvTime(Context context, long currentTimeMillis) {
		context.getSharedPreferences("srxRmt", Context.MODE_PRIVATE).edit().putLong("UvTs", currentTimeMillis).apply();
	}

	/**
	 * A missing "UvTs" reads as 0, so the check counts as expired until saveUvTime has run.
	 * 259200000 ms is three days.
	 */
	public static boolean isUvExpired(Context context) {
		SharedPreferences pref = context.getSharedPreferences("srxRmt", Context.MODE_PRIVATE);
		final long interval = System.currentTimeMillis() - pref.getLong("UvTs", 0);
		return interval > 259200000L;
	}

	/**
	 * Returns false only when the path equals the stored one or on an outer failure. A null path
	 * removes the key and returns true. When the old path differs, the cached file named by the
	 * MD5 of the old path is deleted first. Errors in that deletion are logged, and the new path
	 * is still saved.
	 */
	public static boolean saveBackupPath(Context context, String path) {
		try {
			SharedPreferences pref = context.getSharedPreferences("rxs", Context.MODE_PRIVATE);
			try {
				if (path == null) {
					pref.edit().remove("bklP").apply();
					return true;
				}
				String oldFile = pref.getString("bklP", null);
				if (oldFile != null) {
					if (oldFile.equals(path)) return false;
					File file = new File(AppConfig.cacheDir + AppUtils.md5(oldFile));
					file.delete();
				}
			} catch (Exception e) {
				Logger.logException("Option", e);
			}
			pref.edit().putString("bklP", path).apply();
			return true;
		} catch (Exception e) {
			Logger.logException("Option", e);
			return false;
		}
	}


	public static void clearCache() {
		cachedAvatar = null;
	}

	public static void setAccountDeleted(Activity activity, boolean b) {
		activity.getSharedPreferences("rxs", Context.MODE_PRIVATE).edit().putBoolean("aCcDel", b).apply();
	}
	
	/**
	 * Removes only the bubble name; getBubble then returns null, while the stored colours and size
	 * stay.
	 */
	public static void clearBubble(Context context) {
		context.getSharedPreferences("rxs", Context.MODE_PRIVATE).edit().remove("bbble").apply();
	}

	public static void setExitClearLoc(Context context, boolean isChecked) {
		try {
			PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("nTf", isChecked).apply();
		} catch (Exception e) {
			Logger.logError("Option", "ERROR in setExitClearLoc",e);
		}		
	}

	/**
	 * -1 in "LocLat" means no location has been saved; the other fields fall back to "".
	 */
	public static MyLocation getLastLocation(Context context) {
			SharedPreferences settings = context.getSharedPreferences("srxRmt", Context.MODE_PRIVATE);
			final int latInt = settings.getInt("LocLat", -1);
			if (latInt == -1) return null;
			final int lonInt = settings.getInt("LocLon", -1);
			String country = settings.getString("LocCou", "");
			String admin = settings.getString("LocAdmin", "");
			String city = settings.getString("LocCity", "");
			return new MyLocation(latInt/1000000.0, lonInt/1000000.0, country, admin, city);
	}
	
	/**
	 * Stores a phone registration (type 3) with a blank email, using a synchronous commit. If the
	 * commit fails, the same values are written once more on ServiceStub.executor after 50 ms, and
	 * that retry's result is ignored.
	 */
	public static void saveRegistrationInfo(final Context context, final String phone, final String password, final int gender, final String hiNo) {
		final Editor editor = context.getSharedPreferences("rxs", Context.MODE_PRIVATE).edit();
		editor.putString("eml", "");
		editor.putString("pwd", password);
		editor.putInt("gender", gender);
		editor.putString("hiNo", hiNo);
		editor.putString("pN", phone);
		editor.putInt("rLaN", 3);
		// Try to commit..
		if (!editor.commit()) {
			ServiceStub.executor.execute(new Runnable() {

				@Override
				public void run() {
					try {
						Thread.sleep(50);
						Editor editor = context.getSharedPreferences("rxs", Context.MODE_PRIVATE).edit();
						editor.putString("eml", "");
						editor.putString("pwd", password);
						editor.putInt("gender", gender);
						editor.putString("hiNo", hiNo);
						editor.putString("pN", phone);
						editor.putInt("rLaN", 3);
						editor.commit();
						
					} catch (Exception e) {
					}
					
				}
				
			});
		}
	}

	
	/**
	 * Returns null when no bubble is stored or its name is empty. When either colour is missing
	 * (-1), the entry is reset to an empty name with -1 colours and null is returned; the empty
	 * name then makes later calls return null early.
	 */
	public static BubbleInfo getBubble(Context context) {
		SharedPreferences pref = context.getSharedPreferences("rxs", Context.MODE_PRIVATE);
		String bubble = pref.getString("bbble", null);
		if (bubble != null) {
			if (bubble.length() != 0) {
				int my = pref.getInt("bbbleme", -1);
				int others = pref.getInt("bbbleoth", -1);
				// When "bbbpx" is missing, the default is 5 dp converted to pixels, the same size
				// saveBubble stores.
				int px = pref.getInt("bbbpx", AppUtils.dpToPx(context, 5));
				if (my == -1 || others == -1) {
					saveBubble(context, "", -1, -1);
				} else {
					return new BubbleInfo(bubble, my, others, px);
				}
			}
		}
		return null;
	}


	/**
	 * Works like saveRegistrationInfo, but stores the external id and name under "fU" and "fW"
	 * with the given login type, and retries after 100 ms.
	 */
	public static void saveFbRegistration(final Context context, final int loginType, final String fbId, final String fbName, final int gender, final String hiNo) {
		final Editor editor = context.getSharedPreferences("rxs", Context.MODE_PRIVATE).edit();
		editor.putString("eml", "");
		editor.putString("fW", fbName);
		editor.putInt("gender", gender);
		editor.putString("hiNo", hiNo);
		editor.putString("fU", fbId);
		editor.putInt("rLaN", loginType);
		// Try to commit..
		if (!editor.commit()) {
			ServiceStub.executor.execute(new Runnable() {

				@Override
				public void run() {
					try {
						Thread.sleep(100);
						Editor editor = context.getSharedPreferences("rxs", Context.MODE_PRIVATE).edit();
						editor.putString("eml", "");
						editor.putString("fW", fbName);
						editor.putInt("gender", gender);
						editor.putString("hiNo", hiNo);
						editor.putString("fU", fbId);
						editor.putInt("rLaN", loginType);
						editor.commit();
						
					} catch (Exception e) {
					}
					
				}
				
			});
		}
	}


	/**
	 * Returns -1 until setVersionInfo or saveResultCode has written "syCKey"; both methods share
	 * this key.
	 */
	public static int getSyncKey(Context context) {
			return context.getSharedPreferences("rxs", Context.MODE_PRIVATE).getInt("syCKey", -1);
	}


	public static void setHideKeyboard(boolean b) {
		hideKeyboard = b;
	}

	

	/**
	 * Creates the device id on first use from AppUtils.getDeviceUid and persists it, so later
	 * calls return the stored value. When no id can be obtained, it logs an error and returns null
	 * without storing anything.
	 */
	public static String getDeviceId(Context context) {
			SharedPreferences settings = context.getSharedPreferences("rxs", Context.MODE_PRIVATE);
			String deviceId = settings.getString("deviceId", null);
			if (deviceId == null || deviceId.length() == 0) {
				deviceId = AppUtils.getDeviceUid(context);
				if (deviceId == null || deviceId.length() <= 0) {
					Log.e("Option", "Serious error!!! deviceId shouldn't be null!!");
					return null;
				}
				Editor editor = settings.edit();
				editor.putString("deviceId", deviceId);
				editor.apply();
			}
			return deviceId;
	}


	/**
	 * Sets both the static flag and the stored "msgRcv", so markMsgReceivedOnce returns true from
	 * then on.
	 */
	public static void markMsgReceived(Context context) {
		msgReceivedFlag = true;
		context.getSharedPreferences("rxs", Context.MODE_PRIVATE).edit().putBoolean("msgRcv", true).apply();
	}

	public static String getDisplayName(Context context) {
		return  context.getSharedPreferences("rxs", Context.MODE_PRIVATE).getString("displayName", "");
	}

	public static void setShowTyping(boolean b) {
		showTypingEnabled = b;
	}
	
	public static String getEmail(Context context) {
		return  context.getSharedPreferences("rxs", Context.MODE_PRIVATE).getString("eml", "");
	}

	public static void setAlreadyShown(Activity activity, boolean b) {
		activity.getSharedPreferences("rxs", Context.MODE_PRIVATE).edit().putBoolean("alrShnw", b).apply();
	}

	public static String getFbName(Context context) {
		return context.getSharedPreferences("rxs", Context.MODE_PRIVATE).getString("fW", "");
	}


	/**
	 * Writes only when the token differs from the stored one (default "").
	 */
	public static void saveSyncToken(Context context, String newToken) {
		SharedPreferences pref = context.getSharedPreferences("rxs", Context.MODE_PRIVATE);
		String oldToken = pref.getString("S3c", "");
		if (!oldToken.equals(newToken)) {
			pref.edit().putString("S3c", newToken).apply();
		}
	}


	public static String getFbId(Context context) {
		return context.getSharedPreferences("rxs", Context.MODE_PRIVATE).getString("fU", "");
	}


	public static void saveScramblePassword(Context context, String pwdScrambled) {
		context.getSharedPreferences("rxs", Context.MODE_PRIVATE).edit().putString("scPswd", pwdScrambled).apply();
	}


	public static int getGpsDevice(Context context) {
		return context.getSharedPreferences("srxRmt", Context.MODE_PRIVATE).getInt("gpsDev", 0);
	}


	public static void saveSessionId(RouletteService activity, String newSessionId) {
		activity.getSharedPreferences("srmt", Context.MODE_PRIVATE).edit().putString("sId", newSessionId).apply();
	}


	/**
	 * Defaults to 1 when no gender is stored.
	 */
	public static int getGender(Context context) {
		return context.getSharedPreferences("rxs", Context.MODE_PRIVATE).getInt("gender", 1);
	}

	

	public static void markShortcutCreated(Context context) {
		try {
			SharedPreferences settings = context.getSharedPreferences("rxs", Context.MODE_PRIVATE);
			Editor editor = settings.edit();
			editor.putBoolean("sctC", true);
			editor.apply();
		} catch (Exception e) {
			Log.e("Option", "ERROR in setShortcutCreated");
		}		
	}


	/**
	 * Serves the cached value once it is non-null. saveAccount and saveLogin set the cache
	 * directly, and clearOnLogout resets it.
	 */
	public static String getHiNo(Context context) {
		if (cachedHiNo != null) {
			return cachedHiNo;
		}
		cachedHiNo = context.getSharedPreferences("rxs", Context.MODE_PRIVATE).getString("hiNo", null);
		return cachedHiNo;
	}


	/**
	 * Packs the four channels as a << 24 | r << 16 | g << 8 | b, so each channel must be in 0..255
	 * for getPreferredColor to return the same values. For example, (255, 16, 32, 48) stores
	 * 0xFF102030. A packed value of 0 removes "npT", so getPreferredColor returns null.
	 */
	public static int saveNpTColor(Context context, int a, int r, int g, int b) {
		final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		final int sigColor =  (a <<24) + (r <<16) + (g << 8) + b ;
		if (sigColor == 0) {
			pref.edit().remove("npT").apply();
		} else {
			pref.edit().putInt("npT", sigColor).apply();
		}
		return sigColor;
	}


	public static long getSendTime(Context context) {
		return context.getSharedPreferences("srxRmt", Context.MODE_PRIVATE).getLong("sendSp", 0);
	} 


	/**
	 * Writes disk first, then the cache, so isServerFlagSet returns true from the cache
	 * afterwards.
	 */
	public static void markServerFlag(Context context) {
		context.getSharedPreferences("rxs", Context.MODE_PRIVATE).edit().putBoolean("sHs", true).apply();
		serverFlagSet = true;
	}

	
	public static long getUpdateTime(Context context) {
		return context.getSharedPreferences("uPdTs", Context.MODE_PRIVATE).getLong("uPd", 0);
	} 


	/**
	 * Keeps one entry per buddy, under the key "tsL_" + buddy, holding the current wall-clock
	 * time.
	 */
	public static void saveTimestamp(Context context, String buddy) {
		context.getSharedPreferences("srxRmt", Context.MODE_PRIVATE).edit().putLong("tsL_" + buddy, 
				System.currentTimeMillis()).apply();
	}


	/**
	 * "rLaN" wins when present. Otherwise the legacy "realLogin" flag decides: true gives 1
	 * (email), and false or missing gives 3.
	 */
	public static int getLoginType(Context context) {
		SharedPreferences settings = context.getSharedPreferences("rxs", Context.MODE_PRIVATE);
		int lt = settings.getInt("rLaN", settings.getBoolean("realLogin", false) ? 1 : 3);
		return lt;
	}


	public static void saveBackupKey(Context context, String pwd) {
		Editor editor = context.getSharedPreferences("rxs", Context.MODE_PRIVATE).edit();
		editor.putString("skpk8", pwd);
		editor.apply();
		// A non-empty key clears the bubble name right after the key is stored.
		if (pwd.length() > 0) { // If backup key is set then clear bubble
			clearBubble(context);
		}
		
	}


	/**
	 * Reads the list that saveRecentGroups wrote and locks on the same Context. Returns null when
	 * the file is missing or cannot be read, and that result is not cached.
	 */
	@SuppressWarnings("unchecked")
	public static List<Group> loadRecentGroups(Context context) {
		synchronized (context) {
			ObjectInputStream ois = null;
			try {
				FileInputStream fis = context.openFileInput("rgrp.dat");
				ois = new ObjectInputStream(fis);
				@SuppressWarnings("rawtypes")
				ArrayList aList = (ArrayList) ois.readObject();
				fis.close();
				return aList;
			} catch (FileNotFoundException notFound) {
				Log.e("Option", "File not found!!!!!!");
			} catch (Exception e) {
				Logger.logError("Option", "ERROR in getRecentGrpList!!", e);
			} finally {
				if (ois != null) {
					try {
						ois.close();
					} catch (Exception e) {
					}
				}
			}
		}
		return null;
	}

	public static void setVip(Context context, final boolean isVip) {
		context.getSharedPreferences("viPSub", 0).edit().putBoolean("vip", isVip).apply();
	}

	/**
	 * Rebuilds the profile from the JSON under "mYpIL" and returns null when none is stored or
	 * parsing fails.
	 */
	public static MyProfile getMyProfile(Context context) {
		try {
			SharedPreferences prefs = context.getSharedPreferences("rxp", Context.MODE_PRIVATE);
			String json =  prefs.getString("mYpIL", null);
			if (json != null) {
				final JSONObject obj;
				obj = new JSONObject(json);
				return (MyProfile) MyProfile.parse(obj);
			}
		} catch (Exception e) {
			Logger.logError("Option", "ERROR in Option's getMyProfile!!!!", e);
		} 
		return null;
	}

	static public String getPassword(Context context) {
		return context.getSharedPreferences("rxs", Context.MODE_PRIVATE).getString("pwd", "");
	}

	/**
	 * Returns the cached avatar if there is one. Otherwise it takes the icon link from IMWrap,
	 * falling back to the stored profile's avatar URL, and returns null if there is no profile. It
	 * then tries the bitmap cached for ServiceStub.hiNo, then a file in AppConfig.cacheDir named
	 * by that URI. If the file does not exist, it asks IMWrap to fetch the icon once, while logged
	 * in, and returns null this time. Any exception also returns null.
	 */
	static public AvatarView getAvatarBitmap(Activity activity) {
		if (cachedAvatar != null) {
			return cachedAvatar;
		}
		
		
		try {

			String uri = IMWrap.getInstance().getMyIconLink();
			if (uri == null || uri.length() == 0) {
				UserProfile myProfile = getMyProfile(activity);
				if (myProfile != null) {
					uri = myProfile.getAvatarUrl();
				} else {
					return null;
				}
			}

			if (uri != null && uri.length() > 0) {
				Bitmap avatarLarge = ServiceStub.getCachedBitmap(ServiceStub.hiNo);
				if (avatarLarge != null) {
					cachedAvatar = new AvatarView(activity, avatarLarge, true, -1);
					return cachedAvatar;
				}
			
				File file = new File(AppConfig.cacheDir, uri);

				if (file.exists()) {
					BufferedInputStream bis = new BufferedInputStream(new FileInputStream(file));
					
					final Bitmap iconImage = BitmapFactory.decodeStream(bis);
					// If decoding fails, the stream is closed and null is returned without
					// starting a fetch, because the file exists.
					if (iconImage != null) {
						cachedAvatar = new AvatarView(activity, iconImage, true, -1);
						bis.close();
						return cachedAvatar;
					}
					bis.close();
				} else if (!avatarLoadAttempted && ServiceStub.isLoggedIn()) { 
					IMWrap.getInstance().fetchOnUserIcon(activity,  getHiNo(activity), uri);
					avatarLoadAttempted = true;
				}
				
			} 
		
		} catch (Exception e) {
		}
		return null;
	}

	public static void saveSvnTime(Context context) {
		context.getSharedPreferences("rxs", Context.MODE_PRIVATE)
		.edit().putLong("sVn", System.currentTimeMillis()).apply();		
	}


	public static String getPhoneNumber(Context context) {
		return context.getSharedPreferences("rxs", Context.MODE_PRIVATE).getString("pN", "");
	}

	/**
	 * Reads "ranims.dat" once, deletes it, and caches the list, so later calls return the same
	 * list object and a caller's changes are visible to others. A missing or unreadable file
	 * caches an empty list, so the file is not read again until clearOnLogout resets the cache.
	 */
	@SuppressWarnings("unchecked")
	public static List<String> loadRecentChats(Context context) {
		List<String> rchatList = cachedRecentChats;
		if (rchatList != null) {
			return rchatList;
		}
		synchronized (context) {
			ObjectInputStream ois = null;
			try {
				FileInputStream fis = context.openFileInput("ranims.dat");
				ois = new ObjectInputStream(fis);
				rchatList = (ArrayList<String>) ois.readObject();
				fis.close();
				context.deleteFile("ranims.dat");
				cachedRecentChats = rchatList;
				return rchatList;
			} catch (FileNotFoundException notFound) {
				Log.e("Option", "File not found!!!!!!");
				
			} catch (Exception e) {
				Logger.logError("Option", "ERROR in getRecentChats!!", e);
			} finally {
				if (ois != null) {
					try {
						ois.close();
					} catch (Exception e) {
					}
				}
			}
		}
		cachedRecentChats = new ArrayList<String>();
		return cachedRecentChats;
	}

	/**
	 * A non-zero theme state overrides everything. Otherwise, guessNull true returns the stored
	 * "bbbpx", or 5 when it is missing, and caches it; guessNull false returns 5 dp converted to
	 * pixels without reading preferences.
	 */
	public static int getBubblePx(Context context, final boolean guessNull) {
		int px = ThemeUtils.getThemeState();
		if (px != 0) {
			return px;
		}
		if (guessNull) {
			if (cachedBubblePx > 0) {
				return cachedBubblePx;
			}
			cachedBubblePx = context.getSharedPreferences("rxs", Context.MODE_PRIVATE).getInt("bbbpx", 5);
			return cachedBubblePx;
		}

		return AppUtils.dpToPx(context, 5);
	}

	public static String getScramblePassword(Context context) {
		return context.getSharedPreferences("rxs", Context.MODE_PRIVATE).getString("scPswd", "");
	}


	/** Requests the login screen has sent, by device id, with the time they were sent. */
	public static final java.util.HashMap<String, Long> pendingRequests = new java.util.HashMap<>();

	/** Loads the flags that screens read without a context (typing, keyboard). */
	public static void initialize(Context context) {
		loadTypingPrefs(context);
	}

	/**
	 * Only loads the typing and keyboard flags, the same as initialize.
	 */
	public static void initActivity(Activity activity) {
		loadTypingPrefs(activity);
	}

	/**
	 * Returns the flag as it was before this call, so the first call returns false and every later
	 * call returns true.
	 */
	public static boolean isSetupPrompted(Context context) {
		final SharedPreferences prefs = context.getSharedPreferences("rxs", Context.MODE_PRIVATE);
		final boolean prompted = prefs.getBoolean("stPmt", false);
		if (!prompted) {
			// The prompt shows once per install.
			prefs.edit().putBoolean("stPmt", true).apply();
		}
		return prompted;
	}

	/** A login through another service (Facebook, Google, TikTok...): any type but email (1) and device (3). */
	public static boolean isExternalLogin(Context context) {
		final int type = getLoginType(context);
		// Type 0 is also excluded.
		return type != 1 && type != 3 && type != 0;
	}

	/**
	 * Shares the "fU" key that saveFbRegistration writes.
	 */
	public static String getExternalId(Context context) {
		return getFbId(context);
	}

	public static String getExternalToken(Context context) {
		return context.getSharedPreferences("rxs", Context.MODE_PRIVATE).getString("xTk", "");
	}

	public static boolean hasSavedPassword(Context context) {
		return getPassword(context).length() > 0;
	}

	/**
	 * True when a scrambled password is stored, which is separate from the plain "pwd" that
	 * hasSavedPassword checks.
	 */
	public static boolean isPasswordSet(Context context) {
		final String pw = getScramblePassword(context);
		return pw != null && pw.length() > 0;
	}

	/** A guest has a device login only (type 3) and no password. */
	public static boolean isGuest(Context context) {
		return getLoginType(context) == 3 && !hasSavedPassword(context);
	}

	public static boolean isBulletScreenOn(Context context) {
		// Defaults to on when never set; clearOnLogout empties "srxRmt", which turns it back on.
		return context.getSharedPreferences("srxRmt", Context.MODE_PRIVATE).getBoolean("blSc", true);
	}

	public static void setBulletScreenOn(Context context, boolean on) {
		context.getSharedPreferences("srxRmt", Context.MODE_PRIVATE).edit().putBoolean("blSc", on).apply();
	}

	/**
	 * Keeps one inviter per show, under the key "inv_" + showId.
	 */
	public static void saveInviter(Context context, String showId, String inviter) {
		context.getSharedPreferences("srxRmt", Context.MODE_PRIVATE).edit().putString("inv_" + showId, inviter).apply();
	}

	/** The sync key of the last account reply; IMWrap.checkResultCode compares new codes with it. */
	public static void saveResultCode(Context context, int code) {
		context.getSharedPreferences("rxs", Context.MODE_PRIVATE).edit().putInt("syCKey", code).apply();
	}

	/** The level the recents were last synced at; -1 before the first sync. */
	public static int getSavedLevel(Context context) {
		return context.getSharedPreferences("rxs", Context.MODE_PRIVATE).getInt("sLvl", -1);
	}

	public static void saveLevel(Context context, int level) {
		context.getSharedPreferences("rxs", Context.MODE_PRIVATE).edit().putInt("sLvl", level).apply();
	}

	/**
	 * Null when no profile is stored or it cannot be parsed.
	 */
	public static String getAvatarUrl(Context context) {
		final MyProfile p = getMyProfile(context);
		return p == null ? null : p.getAvatarUrl();
	}

	/** Key of the user's own first photo, so the viewer can tell it from others'. */
	public static String getOwnPhotoKey(Context context) {
		final String hiNo = getHiNo(context);
		// For example, hiNo "1234" gives "1234_0"; with no hiNo the key is "".
		return hiNo == null ? "" : hiNo + "_0";
	}

	/** The account as the plug-ins see it: numeric id, key and country. */
	public static com.melrabex.chatroulette.structs.AgeUtils loadAgeInfo(Context context) {
		// Returns null with no hiNo; a hiNo that is not a number gives id 0, and with no stored
		// location the country is "".
		final String hiNo = getHiNo(context);
		if (hiNo == null) {
			return null;
		}
		long id;
		try {
			id = Long.parseLong(hiNo);
		} catch (NumberFormatException e) {
			id = 0;
		}
		final MyLocation loc = getLastLocation(context);
		return new com.melrabex.chatroulette.structs.AgeUtils(id, hiNo, loc == null ? "" : loc.title);
	}

	/**
	 * Returns the same result as loadAgeInfo.
	 */
	public static com.melrabex.chatroulette.structs.AgeUtils getAccount(Context context) {
		return loadAgeInfo(context);
	}

	/** 3 once the account info (bound phone and mail) is stored; 0 before. */
	public static int getAccountStatus(Context context) {
		return getAccountInfo(context) == null ? 0 : 3;
	}

	/**
	 * Null until saveAccount stores "accInf"; getAccountStatus depends on that null.
	 */
	public static String getAccountInfo(Context context) {
		return context.getSharedPreferences("rxs", Context.MODE_PRIVATE).getString("accInf", null);
	}

	/** A phone account: the phone and password become the login, the reply the account info. */
	public static void saveAccount(String hiNo, Context context, String phone, String password, String info) {
		// Also sets login type 3, and updates the hiNo cache so getHiNo returns the new value at
		// once.
		context.getSharedPreferences("rxs", Context.MODE_PRIVATE).edit().putString("hiNo", hiNo).putString("pN", phone)
				.putString("pwd", password).putString("accInf", info).putInt("rLaN", 3).apply();
		cachedHiNo = hiNo;
	}

	/**
	 * Shared writer for the login methods: null account, password or deviceId leaves those stored
	 * values untouched. hiNo and the type are written in every case, and the hiNo cache is set to
	 * match, so a null hiNo makes getHiNo read disk again.
	 */
	private static void saveLogin(int type, Context context, String account, String password, String deviceId, String hiNo) {
		final Editor editor = context.getSharedPreferences("rxs", Context.MODE_PRIVATE).edit();
		if (account != null) {
			editor.putString("eml", account);
		}
		if (password != null) {
			editor.putString("pwd", password);
		}
		if (deviceId != null) {
			editor.putString("deviceId", deviceId);
		}
		editor.putString("hiNo", hiNo).putInt("rLaN", type).apply();
		cachedHiNo = hiNo;
	}

	/**
	 * The email becomes the "eml" entry; the device id is not changed.
	 */
	public static void saveEmailLogin(int type, Context context, String password, String email, String hiNo) {
		saveLogin(type, context, email, password, null, hiNo);
	}

	/**
	 * Changes only the device id, hiNo and type; the stored email and password stay.
	 */
	public static void saveDeviceLogin(int type, Context context, String deviceId, String hiNo) {
		saveLogin(type, context, null, null, deviceId, hiNo);
	}

	/**
	 * The username is stored under "eml", the same key as an email login.
	 */
	public static void handleRegister(int type, Context context, String username, String password, String hiNo) {
		saveLogin(type, context, username, password, null, hiNo);
	}

	/**
	 * Same as saveDeviceLogin.
	 */
	public static void handleLoginDefault(int type, Context context, String deviceId, String hiNo) {
		saveDeviceLogin(type, context, deviceId, hiNo);
	}

	/**
	 * The user id is stored under "eml" with the password.
	 */
	public static void handleVerify(int type, Context context, String password, String userId, String hiNo) {
		saveLogin(type, context, userId, password, null, hiNo);
	}

	/**
	 * Bubble style read by getBubble: the style name plus the colour values for the user's and
	 * other people's bubbles. The px argument is not kept in any field.
	 */
	public static class BubbleInfo {
		public final String bubble;
		public final int myBubble;
		public final int otherBubble;
		public BubbleInfo(String bubble, int my_bubble, int other_bubble, int px) {
			this.bubble = bubble;
			myBubble = my_bubble;
			otherBubble = other_bubble;
		}
	}
}
