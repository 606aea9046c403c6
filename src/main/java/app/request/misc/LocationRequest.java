/*
 * Asks the "ftP" path for a list tied to a location, and parseItem keeps each item as raw JSON
 * text. The constructor packs the app's version code, the country code, the current time, the
 * gender, a key from Logger and the non-empty location fields.
 */
package app.request.misc;

import android.content.Context;
import android.content.pm.PackageManager;

import app.request.ListRequest;
import app.util.Logger;

import com.melrabex.chatroulette.structs.MyLocation;
import com.velbetro.sayhi.AppConfig;

import common.utils.AppUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONObject;

public class LocationRequest extends ListRequest {

	public LocationRequest(final Context c, final MyLocation myLoc, final String handle, final int gender, final long startAt)
			throws PackageManager.NameNotFoundException, UnsupportedEncodingException {
		super(true);
		// A startAt of 0 sends "gt" as 2, and any other value sends 3. startAt itself is never
		// sent.
		if (startAt == 0) {
			client.putInt("gt", 2);
		} else {
			client.putInt("gt",3);
		}
		client.putString("h", handle);
		client.putInt("type",0);
		
		// The NameNotFoundException that getPackageInfo may throw is passed on to the caller.
		int vn = c.getPackageManager().getPackageInfo(c.getPackageName(), 0).versionCode;
		client.putInt("vn", vn);
		
		final String lan = AppUtils.getCountryCode();
		if (lan != null) {
			client.putString("lan", lan);
		}
		client.putLong("ts",System.currentTimeMillis());
		// title goes out as is, while address and info are URL-encoded.
		String val = myLoc.title;
		if (val != null && val.length() > 0) {
			client.putString("c", myLoc.title);
		}
		val = myLoc.address;
		if (val != null && val.length() > 0) {
			client.putString("a", URLEncoder.encode(myLoc.address, "UTF-8"));
		}
		val = myLoc.info;
		if (val != null && val.length() > 0) {
			client.putString("i", URLEncoder.encode(myLoc.info, "UTF-8"));
		}			
		client.putInt("g", gender);					
		client.putInt("k", Logger.getRequestKey());	
	}

	@Override
	protected String getUrl() {
		return new StringBuilder().append(AppConfig.siteUrl).append("ftP").toString();
	}

	@Override
	protected Object parseItem(JSONObject json) {
		return json.toString();
	}

}
