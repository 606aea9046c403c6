/*
 * Backs a country spinner: the constructor reads country codes and names from the mobilecode asset
 * and localized names from a per-language JSON cache file, starting a LanguageDownloader thread
 * when that file is missing. The closed spinner shows the asset name, and the drop-down shows the
 * localized name, falling back to the code. Both views attach a flag taken from a static in-memory
 * cache, then from a disk file named by the md5 of the flag URL, and otherwise ask IMWrap to fetch
 * it; taskCallback then calls notifyDataSetChanged so rows rebind and find the downloaded file.
 */
package app.adapter;

import android.content.res.AssetManager;
import android.graphics.drawable.BitmapDrawable;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.melrabex.chatroulette.structs.MyLocation;
import com.velbetro.sayhi.AppConfig;
import com.velbetro.sayhi.IMWrap;
import com.velbetro.sayhi.ITaskCallback;
import com.velbetro.sayhi.R;

import app.util.Logger;

import common.utils.AppUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;

import org.json.JSONObject;

public class CountryListAdapter extends BaseAdapter {

	private final LayoutInflater inflater;
	private final AppCompatActivity activity;

	/**
	 * The order of codes sets every position used by the spinner and by flagCache.
	 */
	private final ArrayList<String> countryCodes = new ArrayList<>();
	private final HashMap<String, String> countryNames = new HashMap<>();
	/**
	 * Localized names by code; empty until the cache file is parsed.
	 */
	private final HashMap<String, String> localizedNames = new HashMap<>();

	/**
	 * Rebinds all rows on the UI thread after a successful flag download; a failure leaves the row
	 * without a flag until the next rebind.
	 */
	private final ITaskCallback.Stub taskCallback = new ITaskCallback.Stub() {

		@Override
		public void notifyTask(final int error, String message) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					try {
						if (error == 0) {
							notifyDataSetChanged();
						}
					} catch (Exception ignored) {
					}
				}
			});

		}
	};

	public CountryListAdapter(AppCompatActivity akt) {
		activity = akt;
		inflater = activity.getLayoutInflater();
		// Any failure, in the asset or the cache file, is logged, and whatever was loaded before
		// it stays.
		try {
			final AssetManager am = activity.getAssets();
			try (BufferedReader reader = new BufferedReader(new InputStreamReader(am.open("mobilecode")))) {
			String line;
			String[] codeAndCountry;
			// each line: country code, a space, then the country name
			while ((line = reader.readLine()) != null) {
				codeAndCountry = line.split(" ");
				countryCodes.add(codeAndCountry[0]);
				countryNames.put(codeAndCountry[0], codeAndCountry[1]);
			}
			}
			// The first two letters of the default language name the cache file.
			final String language = Locale.getDefault().getLanguage().substring(0, 2);
			File file = new File(AppConfig.cacheDir, language);
			if (file.exists()) {
				// The file holds one JSON object mapping country code to localized name.
				String content = new String(AppUtils.readFileFully(file), "UTF-8");
				JSONObject json = new JSONObject(content);
				Iterator<String> x = json.keys();
				while (x.hasNext()) {
					String key = x.next();
					localizedNames.put(key, (String) json.get(key));
				}
			} else {
				final HashMap<String, String> names = localizedNames;
				// The downloader is given this adapter, the language and the localizedNames map
				// itself.
				new Thread(new LanguageDownloader(this, language, names, akt)).start();
			}
		} catch (Exception ex) {
			Logger.error("CountryListAdpter", ex);
		}
	}

	/**
	 * Static, so flags loaded by one adapter serve every instance; entries are keyed by list
	 * position, not by code.
	 */
	public static SparseArray<BitmapDrawable> flagCache = new SparseArray<>();

	public String getCountryName(int position) {
		return countryNames.get(countryCodes.get(position));
	}

	/** The two-letter country code at the position, e.g. "CN". */
	public String getCountryCode(int position) {
		return countryCodes.get(position);
	}

	/** The country codes in list order. */
	public ArrayList<String> getCountryCodes() {
		return countryCodes;
	}

	/**
	 * Selects the row whose code equals the stored location's country field; with no location, an
	 * empty country or a country not in the list, it selects CN.
	 */
	public void selectLocationCountry(Spinner spinner) {
		final MyLocation myLocation = IMWrap.getInstance().getMyLocation();
		if (myLocation != null) {
			final String countryName = myLocation.country;
			if (countryName != null && countryName.length() > 0) {
				final int c = countryCodes.indexOf(myLocation.country);
				if (c > -1) {
					spinner.setSelection(c);
					return;
				}
			}
		}
        spinner.setSelection(countryCodes.indexOf("CN"));
	}

	@Override
	public int getCount() {
		return countryCodes.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			convertView = inflater.inflate(R.layout.simple_list_item_spinner, parent, false);
		}

		final TextView view = (TextView) convertView;
		final String code = countryCodes.get(position);
		if (localizedNames.containsKey(code)) {
			view.setText(localizedNames.get(code));
		} else {
			view.setText(code);
		}
		// Flag lookup order: memory, then the disk file, then a download whose completion triggers
		// a rebind.
		BitmapDrawable bd = flagCache.get(position);
		if (bd == null) {
			final String imageUrl = new StringBuilder(AppConfig.server("http://static.example/flags/"))
					.append(countryCodes.get(position).toLowerCase(Locale.ENGLISH)).toString();
			// flag images are cached under the md5 of their URL
			final String urlmd5 = AppUtils.md5(imageUrl);
			if (new File(AppConfig.cacheDir, urlmd5).exists()) {
				try {
					bd = new BitmapDrawable(activity.getResources(), AppConfig.cacheDir + urlmd5);
					flagCache.put(position, bd);
				} catch (Exception ex) {
					Logger.error("CountryListAdpter", ex);
				}
			} else {
				IMWrap.getInstance().fetchImageByLink(activity, imageUrl, taskCallback);
			}
		}
		try {
			// Width is fixed at 40dp and height keeps the bitmap's ratio with integer division: a
			// 64x48 bitmap gives 40*48/64 = 30, so 40dp by 30dp. A missing drawable or zero width
			// ends in the catch, which sets the drawable with its intrinsic bounds.
			final int bdw = bd.getBitmap().getWidth();
			final int bdh = bd.getBitmap().getHeight();
			bd.setBounds(0, 0, AppUtils.dpToPx(activity, 40), AppUtils.dpToPx(activity, 40 * bdh / bdw));
			view.setCompoundDrawables(bd, null, null, null);
		} catch (Exception ex) {
			view.setCompoundDrawablesWithIntrinsicBounds(bd, null, null, null);
		}
		return convertView;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final TextView view;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.simple_list_item_spinner, parent, false);
			view = (TextView) convertView;
			// Text size 13 is set only on a fresh inflate; recycled views keep it.
			view.setTextSize(13);
		} else {
			view = (TextView) convertView;
		}
		final String code = countryCodes.get(position);
		final String name = countryNames.get(code);

		// The closed spinner shows the asset name, not the localized one.
		view.setText(name);

		BitmapDrawable bd = flagCache.get(position);
		if (bd == null) {
			final String imageUrl = new StringBuilder(AppConfig.server("http://static.example/flags/"))
					.append(countryCodes.get(position).toLowerCase(Locale.ENGLISH)).toString();
			final String urlmd5 = AppUtils.md5(imageUrl);
			if (new File(AppConfig.cacheDir, urlmd5).exists()) {
				try {
					bd = new BitmapDrawable(activity.getResources(), AppConfig.cacheDir + urlmd5);
					flagCache.put(position, bd);
				} catch (Exception ex) {
					Logger.error("CountryListAdpter", ex);
				}
			} else {
				IMWrap.getInstance().fetchImageByLink(activity, imageUrl, taskCallback);
			}
		}
		try {
			final int bdw = bd.getBitmap().getWidth();
			final int bdh = bd.getBitmap().getHeight();
			bd.setBounds(0, 0, AppUtils.dpToPx(activity, 40), AppUtils.dpToPx(activity, 40 * bdh / bdw));
			view.setCompoundDrawables(bd, null, null, null);
		} catch (Exception ex) {
			view.setCompoundDrawablesWithIntrinsicBounds(bd, null, null, null);
		}
		return convertView;
	}
}
