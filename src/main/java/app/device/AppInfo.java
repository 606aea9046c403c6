/*
 * Builds a new map of four application attributes under keys AA1 to AA4: the package name, the
 * installed version name and two constant SDK strings.
 */
package app.device;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public final class AppInfo {

	public static synchronized Map<String, String> getAppInfo(Context context) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("AA1", context.getPackageName());
		String versionName = "0.0.0";
		try {
			// If the package lookup throws, the "0.0.0" default stays in place.
			versionName = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 16).versionName;
		} catch (Exception e) {
		}
		map.put("AA2", versionName);
		map.put("AA3", "security-sdk-token");
		map.put("AA4", "3.0.2" + "." + "20150727");

		return map;
	}
}
