/*
 * Downloads a language file named fileName, saves its first line to the cache directory, parses
 * that line as a JSON object and copies each key and its string value into the shared strings map.
 * It then asks the CountryListAdapter to refresh on the UI thread. A read, save or parse failure
 * is printed and the refresh still runs. A non-200 response skips straight to the refresh, while a
 * failure to connect skips the refresh too.
 */
package app.adapter;

import androidx.appcompat.app.AppCompatActivity;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

import common.utils.AppUtils;
import com.velbetro.sayhi.AppConfig;

class LanguageDownloader implements Runnable {

	final CountryListAdapter fragment;
	final String fileName;
	final HashMap strings;
    final AppCompatActivity activity;

	LanguageDownloader(CountryListAdapter fragment, String fileName, HashMap strings, AppCompatActivity activity) {
		this.fragment = fragment;
		this.fileName = fileName;
		this.strings = strings;

		this.activity = activity;
	}

	@Override
	public void run() {
		try {
			final HttpURLConnection con = (HttpURLConnection) AppUtils.toUrl("https://downloads.example/lan/" + fileName).openConnection();
			con.setInstanceFollowRedirects(true);
			con.setConnectTimeout(10000);
			if (con.getResponseCode() == HttpURLConnection.HTTP_OK) {
				con.getResponseMessage();
				final BufferedReader reader = new BufferedReader(
						new InputStreamReader(con.getInputStream())
				);
				try {
				// Only the first line is read, so the file must be a single-line JSON object. A
				// value that is not a string fails the cast and stops the copy at that key, and
				// the keys copied before it stay in the map.
				String l = reader.readLine();
				File file = new File(AppConfig.cacheDir, fileName);
				FileOutputStream fos = new FileOutputStream(file);
				fos.write(l.getBytes());
				fos.close();
				final JSONObject obj = new JSONObject(l);
				Iterator<String> it = obj.keys();
				while (it.hasNext()) {
					String key = it.next();
					strings.put(key, (String) obj.get(key));
				}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
				reader.close();
				}
			}
			con.disconnect();
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					try {
						fragment.notifyDataSetChanged();
					} catch (Exception ignored) {
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
