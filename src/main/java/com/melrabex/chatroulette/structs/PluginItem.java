/*
 * Describes one entry of a plug-in list, built either from a JSON object or from the fixed set
 * that buildPluginList picks by rank and gender flag, and turns a tap into the matching action.
 * Built-in entries, whose package contains ".buildin." after its first character or is the app's
 * own package, open screens of the app. Other packages are launched when installed, or else sent
 * to a download or to their url. Icons come from the shared bitmap cache in ServiceStub, then from
 * a private file, and only when that file is missing are they downloaded on ServiceStub's
 * executor, with loadingIcons holding the file names being fetched.
 */
package com.melrabex.chatroulette.structs;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;

import app.util.Logger;

import com.melrabex.chatroulette.plugin.ThemeUtils;
import com.velbetro.chensj.richleaderboard.ActivityRichLeaderBoard;
import com.velbetro.sayhi.AppPrefs;
import com.velbetro.sayhi.ExploreActivity;
import com.velbetro.sayhi.IMWrap;
import com.velbetro.sayhi.R;
import com.velbetro.sayhi.RankListActivity;
import com.velbetro.sayhi.ActivityHelper;
import com.velbetro.sayhi.ServiceStub;
import com.velbetro.sayhi.WhoCheckMeOutActivity;
import com.velbetro.sayhi.profile.SafetyTipsActivity;

import common.customview.CustomAlertBuilder;
import common.customview.PressStateDrawable;
import common.utils.AppUtils;
import common.utils.Navigator;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class PluginItem {

	/**
	 * Set from JSON "st"; the bit of value 2 also marks the item as hot (see isHot).
	 */
	public long updateTime;

	/**
	 * Reads "u" as package, "n" as title, "img" as theme id and "gt" as an int the constructor
	 * does not keep. A missing required key or a wrong type throws, is logged, and null is
	 * returned, so callers must handle null. The ctx argument is not used.
	 */
	public static PluginItem fromJson(Context ctx, JSONObject jo, boolean forResult) {
		try {
			final String pkg = jo.getString("u");
			final String title = jo.getString("n");
			final String theme = jo.getString("img");
			// An absent "k" leaves url null, which makes an uninstalled package start a download
			// in openPlugin.
			final String updateUrl = jo.has("k") ? jo.getString("k") : null;
			// Entries from JSON get kind -1, while the fixed list uses 0 and 1.
			PluginItem pi = new PluginItem(title, pkg, -1, jo.getInt("gt"), theme, forResult);
			pi.url = updateUrl;
			pi.updateTime = jo.getLong("st");
			return pi;
		} catch (Exception e) {
			Logger.e("PluginItem", "ERROR", e);
		}
		return null;
	}

	/**
	 * When true, an installed third-party package is started for a result with extras instead of
	 * through its launch intent.
	 */
	private final boolean forResult;

	/**
	 * Downloads fileName on the shared executor, writes it to a private file of that name, caches
	 * the decoded bitmap under key and sets it as the view's background on the UI thread. Returns
	 * at once for an empty name, no network, or a name already being loaded.
	 */
	private static void fetchPluginIcon(final Activity activity, final String fileName,
			final View view, final String key) {
		if (fileName == null || fileName.length() == 0) {
			return;
		}
		if (AppUtils.isNetworkAvailable(activity) == false) {
			return;
		}
		if (ServiceStub.loadingIcons.contains(fileName)) {
			return;
		}
		ServiceStub.executor.execute(new Runnable() {
			@Override
			public void run() {
				// Marked as loading so later calls skip this name; the early return below and the
				// final line both remove it again.
				ServiceStub.loadingIcons.add(fileName);
				byte[] data = null;
				try {
					data = androidx.core.app.DownloadHelper.fetchStoredFile(fileName);
					if (data == null || data.length <= 0) {
						Log.e("PluginItem", "ERROR in get data is null!!!");
						ServiceStub.loadingIcons.remove(fileName);
						return;
					}
					// If this write fails, the exception is only logged and data stays non-null,
					// so the bytes are still decoded and shown below.
					final FileOutputStream fos = activity.openFileOutput(fileName, Context.MODE_PRIVATE);
					fos.write(data);
					fos.close();
				} catch (Exception e) {
					Logger.e("PluginItem", "ERROR in fetchPluginIcon", e);
				}
				if (data != null) {
					final Bitmap bmp = BitmapFactory.decodeByteArray(data, 0, data.length);
					if (bmp != null) {
						ServiceStub.cacheBitmap(key, bmp);
						final Drawable drawable = new PressStateDrawable(
								new BitmapDrawable(activity.getResources(), bmp));
						// Views may only be touched on the UI thread, so the background is set
						// through a posted runnable.
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								try {
									view.setBackgroundDrawable(drawable);
								} catch (Exception ignored) {
								}
							}
						});
					}
				} else {
					Log.e("PluginItem", "ERROR in fetchPluginIcon!! data");
				}
				ServiceStub.loadingIcons.remove(fileName);
			}
		});
	}

	/**
	 * Looks in the memory cache, then the private file, then downloads. Only a missing file
	 * triggers a download. A file that exists but does not decode clears the background.
	 */
	public static void loadIcon(Activity activity, View view, String packageName) {
		Bitmap ref = ServiceStub.getCachedBitmap(packageName);
		if (ref == null) {
			// The same name is passed to fetchPluginIcon, so a download is written where the next
			// call reads it.
			String idd = toCacheFileName(packageName);
			FileInputStream fileIn = null;
			try {
				fileIn = activity.openFileInput(idd);
				Bitmap newBmp = BitmapFactory.decodeStream(new BufferedInputStream(fileIn));
				if (newBmp != null) {
					ServiceStub.cacheBitmap(packageName, newBmp);
					PressStateDrawable pbg = new PressStateDrawable(
							new BitmapDrawable(activity.getResources(), newBmp));
					view.setBackgroundDrawable(pbg);
				} else {
					view.setBackgroundDrawable(null);
				}
			} catch (FileNotFoundException e) {
				// Until the download finishes the view has no background rather than whatever it
				// showed before.
				view.setBackgroundDrawable(null);
				fetchPluginIcon(activity, idd, view, packageName);
			} finally {
				if (fileIn != null) {
					try {
						fileIn.close();
					} catch (Exception ignored) {
					}
				}
			}
		} else {
			PressStateDrawable pbg = new PressStateDrawable(new BitmapDrawable(activity.getResources(), ref));
			view.setBackgroundDrawable(pbg);
		}
	}

	/**
	 * Only rank 0 gets entries: 3 when isMale is true, 10 otherwise; any other rank returns an
	 * empty list. Kind 1 marks the chat bubble and shake entries, kind 0 all the rest.
	 */
	public static List<PluginItem> buildPluginList(Context ctx, int userrank, boolean isMale) {
		final ArrayList<PluginItem> list = new ArrayList<PluginItem>();
		// Called for its side effect; the returned value is not used.
		IMWrap.getInstance().getMyLocation();

		if (userrank == 0) {
			if (isMale) {
				// The true forResult flag matters only for installed packages that are neither
				// built in nor the contacts finder, here the two ".plugin." entries.
				list.add(new PluginItem(ctx.getString(R.string.plugin_who_check_me_out),
						"com.renlevik.buildin.whocheckmeout", 0, 0, true));
				list.add(new PluginItem(ctx.getString(R.string.plugin_rich_list), "com.renlevik.buildin.richlist",
						0, 0, true));
				list.add(new PluginItem(ctx.getString(R.string.vip), "com.renlevik.buildin.vip", 0,
						0, true));
			} else {
				list.add(new PluginItem(ctx.getString(R.string.plugin_who_check_me_out),
						"com.renlevik.buildin.whocheckmeout", 0, 0, true));
				list.add(new PluginItem(ctx.getString(R.string.vip), "com.renlevik.buildin.vip", 0,
						0, true));
				list.add(new PluginItem(ctx.getString(R.string.plugin_rich_list), "com.renlevik.buildin.richlist",
						0, 0, true));
				// This package is not built in, yet openPlugin opens it by name before checking
				// whether it is installed.
				list.add(new PluginItem(ctx.getString(R.string.contacts_finder), "com.ralneno.contactsfinder",
						0, 0, true));
				list.add(new PluginItem(ctx.getString(R.string.plugin_rank_list), "com.renlevik.buildin.ranklist",
						0, 0, true));

				list.add(new PluginItem(ctx.getString(R.string.change_bubble_style), "com.renlevik.plugin.chatbubble",
						1, 0, true));

				list.add(new PluginItem(ctx.getString(R.string.plugin_shake), "com.renlevik.plugin.shakeshake",
						1, 0, true));

				list.add(new PluginItem(ctx.getString(R.string.buy_points), "com.renlevik.buildin.checkout",
						0, 0, true));
				list.add(new PluginItem(ctx.getString(R.string.safety_tips), "com.renlevik.buildin.safetytips",
						0, 0, true));
				list.add(new PluginItem(ctx.getString(R.string.plugin_sayhihelp), "com.renlevik.buildin.sayhihelp",
						0, 0, true));
			}
		}
		return list;
	}

	private final String packageName;
	private final String title;
	/**
	 * 0 or 1 for the fixed list and -1 for JSON entries; nothing in this class reads it.
	 */
	private final int kind;
	/**
	 * When set, setIcon reads the private file "hi-plugin_" plus this id instead of the
	 * package-derived name.
	 */
	private final String themeId;

	/**
	 * Decides whether openPlugin dispatches by package suffix to the app's own screens.
	 */
	private boolean builtin;

	/**
	 * Cleared each time the item is opened; in setIcon the new label takes precedence over the hot
	 * label.
	 */
	private boolean markedNew = false;

	public String url;

	/**
	 * The gt argument is not stored.
	 */
	public PluginItem(String _title, String _packageName, int _kind, int gt, String theme, boolean _forResult) {
		title = _title;
		packageName = _packageName;
		themeId = theme;
		kind = _kind;
		// indexOf(...) > 0 needs ".buildin." after the first character. "com.renlevik.buildin.vip" is
		// built in, while "com.ralneno.contactsfinder" is not.
		builtin = _packageName.indexOf(".buildin.") > 0 || _packageName.equals("com.velbetro.sayhi");
		forResult = _forResult;
	}

	/**
	 * Same as the themed constructor with no theme, so setIcon falls back to the package-derived
	 * file name.
	 */
	public PluginItem(String _title, String _packageName, int _kind, int gt, boolean _forResult) {
		title = _title;
		packageName = _packageName;
		themeId = null;
		kind = _kind;
		builtin = _packageName.indexOf(".buildin.") > 0 || _packageName.equals("com.velbetro.sayhi");
		forResult = _forResult;
	}

	public String getTitle() {
		return title;
	}

	/**
	 * Two items are equal when their package names match, whatever their title, url or theme.
	 */
	@Override
	public boolean equals(Object obj) {
		return ((PluginItem) obj).packageName.equals(packageName);
	}

	public String getPackageName() {
		return packageName;
	}

	/** Dominant colours of plug-in icons by package name, as the animation list caches them. */
	public static final java.util.concurrent.ConcurrentHashMap<String, Integer> colors = new java.util.concurrent.ConcurrentHashMap<String, Integer>();

	/** An entry known by title and package only, as lists compare entries (equals). */
	public PluginItem(String _title, String _packageName) {
		this(_title, _packageName, 0, 0, false);
	}

	/** Shows this entry's icon on the view. */
	public void loadIcon(Activity activity, ImageView view) {
		loadIcon(activity, view, packageName);
	}

	public void open(Activity activity) {
		openPlugin(activity);
	}

	public boolean isBuiltin() {
		return builtin;
	}

	public boolean isMarkedNew() {
		return markedNew;
	}

	public static void openRichLeaderBoard(Activity act) {
		act.startActivity(new Intent(act, ActivityRichLeaderBoard.class));
		Navigator.applySlideTransition(act);
	}

	/**
	 * Package "com.velbetro.sayhi" makes this item built in, so opening it shows the skin reset
	 * dialog. The empty url is non-null.
	 */
	public static PluginItem createDefaultSkin(Activity context) {
		PluginItem pi = new PluginItem(context.getString(R.string.plugin_default_skin), "com.velbetro.sayhi",
				0, 3, "default_theme", false);
		pi.url = "";
		return pi;
	}

	/**
	 * Chooses an action in this order: built-in entries by package suffix, then the contacts
	 * finder by name, then installed packages, then the url. Opening always clears the new mark
	 * first.
	 */
	public void openPlugin(final Activity activity) {
		markedNew = false;
		if (builtin) {
			// The app's own package is the default skin entry; confirming clears the backup key
			// and theme caches, then finishes the activity.
			if (packageName.equals("com.velbetro.sayhi")) {
				AlertDialog.Builder ab = new CustomAlertBuilder(activity, 1, false).setTitle(R.string.plugin_default_skin);
				ab.setMessage(R.string.change_skin_details);
				ab.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						final String key = AppPrefs.getSavedPassKey(activity);
						// With no saved pass key, confirming does nothing beyond closing the
						// dialog.
						if (key != null && key.length() != 0) {
							AppPrefs.saveBackupKey(activity, "");
							ThemeUtils.clearCaches();

							// ExploreActivity receives result code 999 for its caller, while any
							// other activity shows a relaunch toast instead.
							if (activity instanceof ExploreActivity) {
								activity.setResult(999);

							} else {
								AppUtils.showToast(activity, R.string.please_relaunch);
							}
							activity.finish();
						}
					}
				});
				ab.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				});
				ab.show();

			} else if (packageName.endsWith("ranklist")) {
				Intent it = new Intent(activity, RankListActivity.class);
				activity.startActivity(it);
				Navigator.applySlideTransition(activity);

			} else if (packageName.endsWith("whocheckmeout")) {
				Intent it = new Intent(activity, WhoCheckMeOutActivity.class);
				// The entry's title is passed as extra "chrl.dt".
				it.putExtra("chrl.dt", title);
				activity.startActivity(it);
				Navigator.applySlideTransition(activity);

			} else if (packageName.endsWith("richlist")) {
				openRichLeaderBoard(activity);

			} else if (packageName.endsWith("checkout")) {// 购买
				ActivityHelper.openBuyPoints(activity, false);

			} else if (packageName.endsWith("sayhihelp")) {
				ActivityHelper.openHelp(activity);

			} else if (packageName.endsWith("vip")) {
				ActivityHelper.openVipList(activity, true, null, null);

			} else if (packageName.endsWith("safetytips")) {
				activity.startActivity(new Intent(activity, SafetyTipsActivity.class));
				Navigator.applySlideTransition(activity);

			} else {
				// A built-in package with an unrecognised suffix shows the update toast and starts
				// the download for the app's own package.
				AppUtils.showToast(activity, R.string.please_update_to_latest_version);
				ActivityHelper.toggleApkDownload(activity, "com.velbetro.sayhi");
			}
		} else /* third party plugin */if (packageName.equals("com.ralneno.contactsfinder")) {
			ActivityHelper.openContactsFinder(activity);
		} else if (ActivityHelper.isPackageInstalled(activity, packageName)) {
			if (forResult) {
				try {
					// The package name serves as the intent action; the extras carry true, this
					// app's versionCode and the user type, and the result returns to the calling
					// activity under request code 153.
					final Intent intent2 = new Intent(packageName);
					intent2.putExtra("chrl.dt", true);
					intent2.putExtra("chrl.dt2",
							activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode);
					intent2.putExtra("chrl.dt3", IMWrap.getInstance().getMyUserType());
					activity.startActivityForResult(intent2, 153);
				} catch (Exception e) {
					Logger.e("PluginItem", e);
				}
			} else {
				try {
					// A stored prompt uri for this package goes to dismissPrompt before launch; a
					// read error is logged and does not stop the launch.
					String uriStr = Prompt.readPref(activity, packageName);
					if (uriStr != null && uriStr.length() > 0) {
						IMWrap.getInstance().dismissPrompt(activity, packageName, true, uriStr);
					}
				} catch (Exception e) {
					Logger.e("PluginItem", e);
				}

				// Fetched before the theme check but used only for packages without
				// "easyroid.theme." in their name.
				Intent intent = activity.getPackageManager().getLaunchIntentForPackage(packageName);
				// Theme packages are reached by action plus setPackage, with the saved pass key
				// added when present, under request code 1509; any exception here skips the
				// launch.
				if (packageName.indexOf("easyroid.theme.") > -1) {
					try {
						final Intent intent2 = new Intent(packageName);
						intent2.putExtra("chrl.dt", true);
						intent2.putExtra("chrl.dt2",
								activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode);
						intent2.putExtra("chrl.dt3", IMWrap.getInstance().getMyUserType());
						intent2.setPackage(packageName);
						final String key = AppPrefs.getSavedPassKey(activity);
						if (key != null) {
							intent2.putExtra("chrl.dt4", key);
						}
						activity.startActivityForResult(intent2, 1509);
					} catch (Exception ignored) {
					}
				} else if (intent != null) {
					activity.startActivity(intent);
				}
			}
		} else if (url == null || url.length() <= 0) {
			ActivityHelper.toggleApkDownload(activity, packageName);
		} else {
			try {
				if (url.startsWith("market://")) {
					// Both url branches report the url to dismissPrompt before acting on it.
					IMWrap.getInstance().dismissPrompt(activity, url, false, "");

					ActivityHelper.toggleApkDownload(activity, packageName);
				} else if (url.startsWith("http")) {
					IMWrap.getInstance().dismissPrompt(activity, url, false, "");
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri.parse(url));
					activity.startActivity(intent);
				}
			} catch (ActivityNotFoundException e) {
				AppUtils.showToast(activity, R.string.error_market_not_installed);
			}
		}
	}

	/**
	 * Keeps only the part after the last dot with a prefix. "com.renlevik.plugin.shakeshake" becomes
	 * "pluginroid_shakeshake", and a name with no dot is returned unchanged.
	 */
	public static String toCacheFileName(String packageName) {
		int index = packageName.lastIndexOf(46); // '.'
		if (index != -1) {
			packageName = "pluginroid_" + packageName.substring(index + 1);
		}
		return packageName;
	}

	/**
	 * Like loadIcon, but the status view also gets an overlay: the new label, the hot label or
	 * nothing. The cache key is the package name even when a theme file is read, so items with the
	 * same package share one cached bitmap.
	 */
	public void setIcon(Activity activity, ImageView statusView) {
		Bitmap ref = ServiceStub.getCachedBitmap(packageName);
		if (ref == null) {
			String str;
			if (themeId == null) {
				str = toCacheFileName(packageName);
			} else {
				// For example, themeId "default_theme" reads the file "hi-plugin_default_theme".
				StringBuilder sb = new StringBuilder("hi-plugin_");
				sb.append(themeId);
				str = sb.toString();
			}
			FileInputStream fileIn = null;
			try {
				fileIn = activity.openFileInput(str);
				Bitmap newBmp = BitmapFactory.decodeStream(new BufferedInputStream(fileIn));
				// A file that fails to decode leaves both background and overlay untouched, unlike
				// loadIcon, which clears the background.
				if (newBmp != null) {
					ServiceStub.cacheBitmap(packageName, newBmp);
					PressStateDrawable pbg = new PressStateDrawable(
							new BitmapDrawable(activity.getResources(), newBmp));
					statusView.setBackgroundDrawable(pbg);
					if (markedNew) {
						statusView.setImageResource(R.drawable.new_label);
					} else if (isHot()) {
						statusView.setImageResource(R.drawable.label_hot);
					} else {
						statusView.setImageDrawable(null);
					}
				}
			} catch (FileNotFoundException ignored) {
				// The label is set now so it shows while the icon is still downloading.
				statusView.setBackgroundDrawable(null);
				if (markedNew) {
					statusView.setImageResource(R.drawable.new_label);
				} else if (isHot()) {
					statusView.setImageResource(R.drawable.label_hot);
				} else {
					statusView.setImageDrawable(null);
				}
				fetchPluginIcon(activity, str, statusView, packageName);
			} finally {
				if (fileIn != null) {
					try {
						fileIn.close();
					} catch (Exception ignored) {
					}
				}
			}
		} else {
			PressStateDrawable pbg = new PressStateDrawable(new BitmapDrawable(activity.getResources(), ref));
			statusView.setBackgroundDrawable(pbg);
			if (markedNew) {
				statusView.setImageResource(R.drawable.new_label);
			} else if (isHot()) {
				statusView.setImageResource(R.drawable.label_hot);
			} else {
				statusView.setImageDrawable(null);
			}
		}
	}

	/**
	 * Tests the bit of value 2 in updateTime: 6 (binary 110) is hot, 5 (binary 101) is not.
	 */
	private boolean isHot() {
		return (this.updateTime & 2) != 0;
	}

	/**
	 * openPlugin resets this to false.
	 */
	public void setMarkedNew(boolean markedNew) {
		this.markedNew = markedNew;
	}
}
