/*
 * Collects client, environment, hardware and application attributes into one sorted map, caches it
 * in static state, and turns it into a signed query string. getParams fills the cache on first use
 * through collectDeviceInfo, which merges ClientInfo, EnvironmentInfo, the telephony, display,
 * network, storage and Bluetooth readings, and AppInfo, in that order. Later calls return the same
 * cached map and ignore new arguments until reset clears it. getSignedParams joins the cached
 * entries as sorted key=value pairs and passes that text to DownloadHelper.signQuery. The public
 * methods are synchronized on the class, so collection and reset do not interleave.
 */
package app.device;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import androidx.core.app.DownloadHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import security.device.DeviceHelper;

/**
 * 
 * 获得设备属性，包括应用属性、客户端属性以及设备属性
 * 
 */
public final class DeviceInfo {
	// 保存相关参数
	private static Map<String, String> baseParams;
	// 实体内部使用，缓存数据
	private static Map<String, String> cachedParams;

	/**
	 * 收集设备上的相关参数（应用参数、客户端参数、设备参数）
	 * 
	 * @param params
	 *            外界传递参数
	 */
	private synchronized static void collectDeviceInfo(Context context,
			Map<String, String> params) {
		// Both maps are TreeMaps, so keys iterate in string order, where "AD10" sorts before
		// "AD2".
		baseParams = new TreeMap<String, String>();
		cachedParams = new TreeMap<String, String>();
		Map<String, String> clientInfo = ClientInfo.getClientInfo(
				context, params);
		// Later putAll calls overwrite entries with an equal key, so the merge order decides which
		// source wins on a clash.
		baseParams.putAll(clientInfo);
		Map<String, String> deviceInfo = EnvironmentInfo.getEnvironmentInfo(context);
		baseParams.putAll(deviceInfo);

		DeviceHelper helper = DeviceHelper.getInstance();
		HashMap<String, String> hardwareInfo = new HashMap<String, String>();
		String deviceId = null;
		// Each device reading has its own try block, so one failing read stores null for its key
		// and the remaining readings still run.
		if (context != null) {
			try {
				TelephonyManager telephony = (TelephonyManager) context
						.getSystemService("phone");
				if (telephony != null) {
					deviceId = telephony.getDeviceId();
				}
			} catch (Exception e) {
				deviceId = null;
			}
		}
		hardwareInfo.put("AD1", deviceId);
		String subscriberId = null;
		if (context != null) {
			try {
				TelephonyManager telephony = (TelephonyManager) context
						.getSystemService("phone");
				if (telephony != null) {
					subscriberId = telephony.getSubscriberId();
				}
			} catch (Exception e) {
				subscriberId = null;
			}
		}
		hardwareInfo.put("AD2", subscriberId);
		hardwareInfo.put("AD3", DeviceHelper.getAd3(context));
		String screenSize = null;
		try {
			DisplayMetrics metrics = context.getResources().getDisplayMetrics();
			// The size is stored as width*height, so a 1080 by 1920 pixel display gives
			// "1080*1920"; AD6 and AD7 hold the two parts separately.
			screenSize = Integer.toString(metrics.widthPixels) + "*"
					+ Integer.toString(metrics.heightPixels);
		} catch (Exception e) {
		}
		hardwareInfo.put("AD5", screenSize);
		String screenWidth = null;
		try {
			screenWidth = "" + context.getResources().getDisplayMetrics().widthPixels;
		} catch (Exception e) {
		}
		hardwareInfo.put("AD6", screenWidth);
		String screenHeight = null;
		try {
			screenHeight = "" + context.getResources().getDisplayMetrics().heightPixels;
		} catch (Exception e) {
		}
		hardwareInfo.put("AD7", screenHeight);
		String macAddress = null;
		try {
			macAddress = ((WifiManager) context.getSystemService("wifi"))
					.getConnectionInfo().getMacAddress();
		} catch (Exception e) {
		}
		hardwareInfo.put("AD8", macAddress);
		String simSerial = null;
		try {
			simSerial = ((TelephonyManager) context.getSystemService("phone"))
					.getSimSerialNumber();
		} catch (Exception e) {
		}
		hardwareInfo.put("AD9", simSerial);
		String androidId = null;
		try {
			androidId = Settings.Secure.getString(context.getContentResolver(),
					"android_id");
		} catch (Exception e) {
		}
		hardwareInfo.put("AD10", androidId);
		hardwareInfo.put("AD11", DeviceHelper.getAd11());
		hardwareInfo.put("AD12", helper.getAd12());
		hardwareInfo.put("AD13", DeviceHelper.getAd13());
		hardwareInfo.put("AD14", DeviceHelper.getAd14());
		long externalTotal = 0L;
		long internalTotal = 0L;
		try {
			File dataDirectory = Environment.getDataDirectory();
			StatFs statFs = new StatFs(dataDirectory.getPath());
			long blockSize = statFs.getBlockSize();
			// Capacity is block count times block size, so 1000000 blocks of 4096 bytes give
			// 4096000000. The product is computed in long arithmetic because blockSize is a long.
			// On failure the value stays 0.
			internalTotal = statFs.getBlockCount() * blockSize;
		} catch (Exception e) {
		}
		hardwareInfo.put("AD15", String.valueOf(internalTotal));
		try {
			// External storage is measured only when its state is "mounted"; otherwise AD16
			// reports 0.
			if ("mounted".equals(Environment.getExternalStorageState())) {
				File externalDirectory = Environment.getExternalStorageDirectory();
				StatFs statFs = new StatFs(externalDirectory.getPath());
				long blockSize = statFs.getBlockSize();
				externalTotal = statFs.getBlockCount() * blockSize;
			}
		} catch (Exception e) {
		}
		hardwareInfo.put("AD16", String.valueOf(externalTotal));
		hardwareInfo.put("AD17", "");
		String bluetoothAddress = null;
		try {
			BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
			// A disabled adapter is recorded as the empty string, and an enabled one as its
			// address.
			bluetoothAddress = adapter != null && !adapter.isEnabled() ? ""
					: adapter.getAddress();
		} catch (Exception e) {
		}
		hardwareInfo.put("AD18", bluetoothAddress);
		String networkType;
		try {
			TelephonyManager telephony = (TelephonyManager) context
					.getSystemService("phone");
			if (telephony != null) {
				// The network type is stored as the decimal text of the TelephonyManager integer
				// code.
				networkType = String.valueOf(telephony.getNetworkType());
			} else {
				networkType = null;
			}
		} catch (Exception e) {
			networkType = null;
		}
		hardwareInfo.put("AD19", networkType);
		hardwareInfo.put("AD20", DeviceHelper.getAd20());
		String lineNumber = null;
		if (context != null) {
			try {
				TelephonyManager telephony = (TelephonyManager) context
						.getSystemService("phone");
				if (telephony != null) {
					lineNumber = telephony.getLine1Number();
				}
			} catch (Exception e) {
			}
		}
		hardwareInfo.put("AD21", lineNumber);
		hardwareInfo.put("AD22", "");
		baseParams.putAll(hardwareInfo);

		// cachedParams receives baseParams first and the AA entries last, so an AppInfo key would
		// replace an equal key from an earlier source.
		cachedParams.putAll(baseParams);
		cachedParams.putAll(AppInfo.getAppInfo(context));
	}

	private synchronized static String buildQueryString(
			Map<String, String> aMap) {
		if (aMap == null)
			return null;
		StringBuffer stringbuffers = new StringBuffer();
		ArrayList<String> array = new ArrayList<String>(aMap.keySet());
		Collections.sort(array);
		String key = null;
		String value = "";
		// The "&" is chosen by position in the sorted list, so with keys AA1, AC3 and AD1 the
		// result is "AA1=x&AD1=y". A null value is appended as the text "null".
		for (int i = 0; i < array.size(); i++) {
			key = (String) array.get(i);
			if (key != null && key.equals("AC3")) {
			} else {
				value = aMap.get(key);
				stringbuffers.append((new StringBuilder())
						.append(i != 0 ? "&" : "").append(key).append("=")
						.append(value).toString());
			}
		}

		return stringbuffers.toString();
	}

	public synchronized static Map<String, String> getParams(Context context,
			Map<String, String> params) {
		// Only the first call, or the first call after reset, uses context and params. Every later
		// call returns the same map instance.
		if (cachedParams == null) {
			collectDeviceInfo(context, params);
		}
		return cachedParams;
	}

	
	/**
	 * 获得设备属性拼接后经处理的内容
	 * 
	 * @param params
	 *            外界传递参数
	 */
	public synchronized static String getSignedParams(Context context,
			Map<String, String> params){
		// Fills the cache if it is empty, then passes the sorted query string of the cached values
		// to DownloadHelper.signQuery.
		getParams(context, params);
		String newString = DownloadHelper.signQuery(buildQueryString(cachedParams));
		return newString;
	}

	public synchronized static void reset() {
        // Clearing both maps makes the next getParams call collect everything again with its own
        // arguments.
        cachedParams = null;
        baseParams = null;
    }
}
