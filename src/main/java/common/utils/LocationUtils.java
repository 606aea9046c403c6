/*
 * Location helpers: straight-line distance between two points, distance text for display, a
 * location lookup by IP address and reverse geocoding into an Address. fetchLocation works on its
 * own thread and answers through the callback, with 0 and a MyLocation on success or 195 and null
 * on failure. The first successful lookup is kept in a static field and returned on every later
 * call without network access.
 */
package common.utils;

import android.location.Address;
import android.location.Location;

import app.ui.widget.ObjectCallback;

import com.melrabex.chatroulette.structs.MyLocation;

import app.util.Logger;

import common.china.ChinaServices;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;

import org.json.JSONObject;

/**
 * Distances, reverse geocoding and the location by IP; the static helpers need no instance.
 */
public class LocationUtils {
	
	/**
	 * Output buffer shared by every distanceMeters call; distanceBetween writes the distance in
	 * meters to index 0.
	 */
	private static final float[] distanceResult = new float[2];
	public static int distanceMeters(final MyLocation loc1, final MyLocation loc2) {
		
		Location.distanceBetween(
				loc1.latitude, loc1.longitude,
				loc2.latitude, loc2.longitude, distanceResult);
		// Truncates to whole meters, so 99.9 m becomes 99.
		return (int) distanceResult[0];
	}
	public static String formatDistance(double dLat1, double dLon1, double dLat2, double dLon2) {
		float[] diff = new float[2];
		
		// If distanceBetween is missing at run time, the haversine fallback below fills diff[0]
		// instead.
		try {
			Location.distanceBetween(dLat1, dLon1, dLat2, dLon2, diff);
		} catch (NoSuchMethodError ignore) {
			final double earthRadius = 6.3765E6;
			// factor applied to the micro degree values
			final double scale = 1.7453292519943296E-8;
			// Each coordinate is cut to whole micro degrees, then scale turns micro degrees into
			// radians.
			double lat1 = (int) (dLat1 * 1E6) * scale;
			double lon1 = (int) (dLon1 * 1E6) * scale;
			double lat2 = (int) (dLat2 * 1E6) * scale;
			double lon2 = (int) (dLon2 * 1E6) * scale;
			
			// haversine formula
			double a = Math.pow(Math.sin((lat2 - lat1) / 2.0), 2) +
			           Math.pow(Math.sin((lon2 - lon1) / 2.0), 2) *
			           Math.cos(lat1) *
			           Math.cos(lat2);
			// c is the central angle in radians; radius times c gives the distance in meters.
			double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
			
			diff[0] = ((int) (earthRadius * c));
		}
		
		if (diff[0] < 100) {
			return "<0.1km";
		}
		if (diff[0] > 999000) {
			return ">999km";
		}
		// Below 10 km, two decimals: 5432 m becomes 5432/10 = 543 (integer division), then
		// 543/100f = 5.43, giving "5.43km"; 150 m gives "0.15km".
		if (diff[0] < 10000) {
			return String.valueOf((int)diff[0]/10/100f) + "km";
		}
		// Tenths of a kilometer: 23456 m gives 234 and "23.4km"; 23000 m gives 230, which ends in
		// 0, so it prints "23km" with no ".0".
		final int intDiff = (int)diff[0]/100;
		if (intDiff%10==0) {
			return String.valueOf(intDiff/10) + "km";
		}
		return String.valueOf(intDiff/10f) + "km";
	}
	
	/**
	 * Set only after a full successful parse. After a failure it stays null, so the next call
	 * tries the network again.
	 */
	private static MyLocation lastLocation;
	
	public static void fetchLocation(final ObjectCallback cb) {
		
		new Thread(new Runnable() {

			@Override
			public void run() {
				HttpURLConnection conn = null;
				try {
					// A cached result is still delivered on the new thread, never on the caller's
					// thread.
					if (lastLocation!=null) {
						cb.onItem(0, lastLocation);
						return;
					}
					String urlStr = "http://ipinfo.io/json";
		            URL url = new URL(com.velbetro.sayhi.AppConfig.server(urlStr));
		            conn = (HttpURLConnection) url.openConnection();
		            conn.setConnectTimeout(5 * 1000);
		            conn.getResponseCode();
		            String responseString = conn.getResponseMessage();
		            
		            
		            BufferedReader br = new BufferedReader(new InputStreamReader(
		        	        (conn.getInputStream())));

		        	StringBuilder sb = new StringBuilder();
		        	String output;
		        	try {
		        	while ((output = br.readLine()) != null) {
		        		sb.append(output);
		        	}
		        	} finally {
		        		br.close();
		        	}
		        	String result = sb.toString();
		            
		            
		            // getString throws if any of the four keys is missing; the catch below then
		            // reports 195.
		            JSONObject jobj = new JSONObject(result);
		            
		            String country = jobj.getString("country");
		            String region = jobj.getString("region");
		            String city = jobj.getString("city");
		            String loc = jobj.getString("loc");
		            // "loc" must hold two comma-separated numbers, which are passed to MyLocation
		            // in that order; a missing second part throws and ends in the 195 path.
		            String[] locs = loc.split(",");
		            
		            
		            try {
		            	// Reached only after parsing succeeds; earlier failures are
		            	// disconnected in the finally block below.
		            	conn.disconnect();
		            } catch (Exception e) {
		            }
		            
		            final MyLocation myloc = new MyLocation(Double.parseDouble(locs[0]), 
		            		Double.parseDouble(locs[1]), 
		            		country,
		            		region, 
		            		city);
		            lastLocation = myloc;
		            cb.onItem(0, myloc);
		            return;
		            
			     } catch (Exception e) {
			    	 // Every failure, from network, reading, JSON or number parsing, is logged and
			    	 // reported as 195 with a null item.
			    	 Logger.logError("LocationMgr",e);
			    	 cb.onItem(195, null);
			     } finally {
			    	 if (conn != null) {
			    		 conn.disconnect();
			    	 }
			     }
				
			}
			
		}).start();
	}
	

	
	/**
	 * Plain holder of a coordinate pair with country and region; it has no behavior.
	 */
	public static class LocationData {
		
		public double latitude;
		public double longitude;
		public String country;
		public String region;
		
		public LocationData(double latitude, 
				double longitude, 
				String country, 
				String region) {
			this.latitude = latitude;
			this.longitude = longitude;
			this.country = country;
			this.region = region;
			
		}
		
	}
	/**
	 * Copies the title, address and info of the ChinaServices result into the country code, admin
	 * area and locality of an English-locale Address.
	 */
	public static Address toAddress(Location loc) {
		final MyLocation locstr = ChinaServices.reverseGeocode(loc.getLatitude(), loc.getLongitude());
		// a failed lookup gives no address; the callers handle null
		if (locstr == null) return null;
			Address a = new Address(Locale.ENGLISH);
			a.setCountryCode(locstr.title);
			a.setAdminArea(locstr.address);
			a.setLocality(locstr.info);
			return a;
	}
}
