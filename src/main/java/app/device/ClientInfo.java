/*
 * Builds a new map of client identifiers under keys AC1 to AC5 from the caller's tid, utdid and
 * userId entries and the app channel.
 */
package app.device;

import android.content.Context;

import androidx.core.app.DownloadHelper;

import java.util.HashMap;
import java.util.Map;

public final class ClientInfo {

	public static synchronized Map<String, String> getClientInfo(
			Context context, Map<String, String> params) {
		HashMap<String, String> map = new HashMap<String, String>();
		String tid = DownloadHelper.valueOrDefault(params, "tid", "");
		String utdid = DownloadHelper.valueOrDefault(params, "utdid", "");
		String channel = DownloadHelper.getChannel(context);
		String userId = DownloadHelper.valueOrDefault(params, "userId", "");
		map.put("AC1", tid);
		map.put("AC2", utdid);
		// AC3 is always the empty string here, and DeviceInfo.buildQueryString skips that key, so
		// it never reaches the signed string.
		map.put("AC3", "");
		map.put("AC4", channel);
		map.put("AC5", userId);
		return map;
	}

}
