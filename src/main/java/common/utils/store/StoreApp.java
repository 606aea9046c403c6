/*
 * An entry in an app list, built from JSON with title, package, url, summary and rating. It builds
 * a row of star icons, kept for later calls, and opens the app. If the package is installed it is
 * launched. Otherwise, for type 1 only and with a network, the market or web URL is opened, or an
 * APK download is toggled when there is no URL.
 */
package common.utils.store;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;

import com.velbetro.sayhi.IMWrap;
import com.velbetro.sayhi.R;
import com.velbetro.sayhi.ActivityHelper;

import common.utils.AppUtils;

import org.json.JSONObject;

public class StoreApp {

	public double rating;
	private int type;
	public String title;
	public String packageName;
	public String marketUrl;
	private String summary;
	public StoreApp(Context context, 
			int type,
			JSONObject json) {
		this.type = type;
		// With null JSON every text field stays null and rating stays 0.
		if (json != null) {
			title = json.optString("title", null);
			packageName = json.optString("package", null);
			marketUrl = json.optString("url", null);
			summary = json.optString("summary", null);
			rating = json.optDouble("rating", 0);
		}
	}

	private Drawable starsDrawable;
	/**
	 * Built once per instance; later calls return the cached drawable and ignore the context.
	 */
	public Drawable getStarsDrawable(Context context) { 
		  if (starsDrawable!=null){
			  return starsDrawable;
		  }
		  // Five layers (four full stars plus a half star) when rating is above 0.25 or type is 1,
		  // otherwise four full stars. A rating of 0 with type 0 gives 4; any rating of 0.3 or
		  // more gives 5.
		  Drawable[] d = rating>0.25? new Drawable[5] : (type==1? new Drawable[5] : new Drawable[4]);
		  for (int i=0;i<4;i++) {
			  d[i] = context.getResources().getDrawable(R.drawable.icon_star);
		  }
		  if (d.length==5) {
			  d[4] = context.getResources().getDrawable(R.drawable.icon_star_half);
		  }
		  LayerDrawable ld = new LayerDrawable(d);
		  
			  // Lays the stars side by side in one strip. With 5 layers and w = 20, all = 100:
			  // layer 0 gets left 0 and right 80, layer 3 gets left 60 and right 20, and the last
			  // layer gets left 80 and right 0.
			  int w = d[0].getIntrinsicWidth();
			  int all = d.length * w;
			  for (int i = 0;i< d.length; i++) {
				  if (i < d.length-1) {
					  ld.setLayerInset(i, i * w, 0, all -(i+1)*w, 0);
				  } else {
					  ld.setLayerInset(i, Math.max(i,1)*w, 0, 0, 0);
				  }
			  }
		  starsDrawable = ld;
		  return starsDrawable;
	  
	  }
	  
	public String getSummary() {
		// Replaces a null summary with an empty string so callers never get null.
		if (summary==null) summary = "";
		return summary;
	}

	public void open(Activity activity) {
		
		// A launch failure is only printed, and the code goes on to the store path below.
		try {
			if (ActivityHelper.isPackageInstalled(activity, packageName)) {
				activity.startActivity(activity.getPackageManager().getLaunchIntentForPackage(packageName));
				return;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		if (!AppUtils.isNetworkAvailable(activity)) {
			AppUtils.showToast(activity, R.string.error_network_not_available);
			return;
		}
		// For any type other than 1, an app that is not installed is not opened at all.
		if (this.type == 1) {
			try {
				if (marketUrl!=null && marketUrl.length() > 0) {
					if (marketUrl.startsWith("market://")) {
						IMWrap.getInstance().dismissPrompt(activity, marketUrl, false, "");
                        activity.startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse(marketUrl)));
					} else if (marketUrl.startsWith("http")){
						Intent intent = new Intent(Intent.ACTION_VIEW); 
	                    intent.setData(Uri.parse(marketUrl));
	                    activity.startActivity(intent);
	                }
				} 
                else {
                	// A null or empty URL toggles a direct APK download for packageName.
                	ActivityHelper.toggleApkDownload(activity, packageName);
                }
            } catch (ActivityNotFoundException ex) {
            	// Shown when no installed app can handle the market or web intent.
            	AppUtils.showToast(activity, R.string.error_market_not_installed);
            }
		}
		
	}

}
