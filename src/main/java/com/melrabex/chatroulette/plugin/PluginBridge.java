/*
 * Answers requests passed in as a Bundle whose action string selects the work, returning a reply
 * Bundle at once for every action. The "http" action returns an empty reply, or rc 103 when there
 * is no session. With a session it builds a URL from the site base, the caller's path and the
 * session id, then fetches JSON on the shared executor. The parsed Buddy or list of Buddy objects
 * goes out in a broadcast. Other actions read or write static state in ServiceStub, BaseRequest,
 * AppConfig and RouletteService, or read stored values from AppPrefs through the given service.
 */
package com.melrabex.chatroulette.plugin;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;

import app.request.BaseRequest;
import app.request.HttpHelper;
import app.util.Logger;

import com.melrabex.chatroulette.structs.Buddy;
import com.melrabex.chatroulette.structs.MyLocation;
import com.melrabex.chatroulette.structs.MyProfile;
import com.melrabex.chatroulette.structs.UserProfile;
import com.velbetro.sayhi.AppConfig;
import com.velbetro.sayhi.AppPrefs;
import com.velbetro.sayhi.IMWrap;
import com.velbetro.sayhi.RouletteService;
import com.velbetro.sayhi.ServiceStub;

import common.utils.AppUtils;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class PluginBridge {

	/**
	 * args must carry a non-null action, since action.equals is called on it directly; an
	 * unrecognised action returns an empty Bundle.
	 */
	public static Bundle handleRequest(final RouletteService svr, final Bundle args) {
		
		final String action = args.getString("com.melrabex.action");
		final Bundle returnBundle = new Bundle();
		
		if (action.equals("http")) {
			
			// Without a session no request is made and no broadcast follows; the caller sees rc
			// 103 in the returned Bundle.
			if (BaseRequest.sessionId == null) {
				returnBundle.putInt("rc", 103);
			} else {
				
				// Example: base "S", path "p?a=1" and session "abc" give "Sp?a=1&s=abc"; the path
				// is appended as is, so it is expected to hold a query string already for "&s=" to
				// join it.
				final String url = new StringBuilder(AppConfig.siteUrl).append(args.getString("chrl.dt")).append("&").append("s").append("=")
						.append(BaseRequest.sessionId).toString();
				final boolean flag = args.getBoolean("chrl.dt2");
				final String returnType = args.getString("return-type");
			    final HttpHelper helper = new HttpHelper();
				
				// The request runs off the caller's thread, so the returned Bundle stays empty and
				// the result arrives only through the broadcast sent in finally.
				ServiceStub.executor.execute(new Runnable() {

					@Override
					public void run() {
						
						// Echoing the action and path lets receivers match the broadcast to the
						// request that caused it.
						final Intent i = new Intent("com.melrabex.action");
						i.putExtra("com.melrabex.action", action);
						i.putExtra("chrl.dt", args.getString("chrl.dt"));

						try {
							
							// For any return-type other than these two, the broadcast carries only
							// the action and path, with no rc.
							if ("Bdy".equals(returnType)) {
								JSONObject jo = helper.getJsonObject(url, flag);
								int rc = jo.getInt("r");
								i.putExtra("rc", rc);
								// The buddy is attached and cached only when checkResult accepts
								// rc; otherwise the broadcast carries just rc.
								if (svr.checkResult(rc, false)) {
									Buddy buddy = Buddy.fromJson(jo.getJSONObject("d"));
									i.putExtra("result", (Parcelable) buddy);
									
									svr.addToStrangerCache(buddy);
									final String avatarName = buddy.getAvatar();
									if (avatarName == null || avatarName.length() <= 0) {
										// Returning here still runs finally, so the broadcast is
										// sent whether or not an avatar fetch starts.
										return;
									}
									IMWrap.getInstance().fetchOnUserIcon(svr, buddy.getId(), avatarName);
								}
							} else if ("BuddyList".equals(returnType)) {
								JSONArray ja = helper.getJsonArray(url, flag);
								int size = ja.length();

								ArrayList<Buddy> list = new ArrayList<Buddy>();
								for (int j = 0; j < size; j++) {
									list.add(Buddy.fromJson(ja.getJSONObject(j)));
								}
								// The array reply has no code of its own, so rc 0 is set only
								// after every element parsed; a failure on any element leaves no
								// result and rc becomes 888.
								i.putExtra("rc", 0);
								i.putExtra("result", list);
							}

						} catch (Exception e) {
							// Network and JSON errors alike end here and are reported to receivers
							// as rc 888.
							Logger.logError("StubCommon", "ERROR in sendRequest", e);
							i.putExtra("rc", 888);
						} finally {
							svr.sendBroadcast(i);
						}
					}
				});
			}
		} else if (action.equals("aci")) {
		} else if (action.equals("aglocion")) {
			// Falls back to a location built from the device locale's country with coordinates -1,
			// or to null when the locale has no country.
			MyLocation myLocation = RouletteService.currentLocation;
			if (myLocation != null) {
				returnBundle.putParcelable("chrl.dt", myLocation);
			} else {
				String country = Locale.getDefault().getCountry();
				returnBundle.putParcelable("chrl.dt", (country != null && country.length() > 0 ? new MyLocation(-1, -1, country, "", "") : null));
			}
		} else if (action.equals("agigender")) {
			int aint = 1;
			try {
				aint = ServiceStub.interestIn;
			} catch (Exception e) {
			}
			returnBundle.putInt("chrl.dt", aint);
		} else {
			
			if (action.equals("ags_id")) {
				returnBundle.putString("chrl.dt", BaseRequest.sessionId);
			} else if (action.equals("ags_url")) {
				returnBundle.putString("chrl.dt", AppConfig.siteUrl);
			} else if (action.equals("ags_urlb")) {
				returnBundle.putString("chrl.dt", AppConfig.server("http://files.example/"));
			} else if (action.equals("ags_gmg")) {
				returnBundle.putInt("chrl.dt", ServiceStub.gender);
			} else if (action.equals("ags_gmhn")) {
				returnBundle.putString("chrl.dt", ServiceStub.hiNo);
			} else if (action.equals("ags_dspn")) {
				returnBundle.putString("chrl.dt", ServiceStub.displayName);
			} else if (action.equals("ags_gpl")) {
				returnBundle.putInt("chrl.dt", ServiceStub.points);
			} else if (action.equals("ags_spl")) {
				// Stores the new points from chrl.dt and mirrors them into the cached profile when
				// one exists; the reply stays empty.
				int oldpoint = ServiceStub.points;
				oldpoint=args.getInt("chrl.dt");
				ServiceStub.points=args.getInt("chrl.dt");
				MyProfile mp =ServiceStub.myProfile;
				if(mp!=null) {
					mp.setPoints(ServiceStub.points);
				}				
				
			} else if (action.equals("ags_gut")) {
				
				returnBundle.putLong("chrl.dt", ServiceStub.userType);
				
			} else if (action.equals("ags_lgd")) {

				// Login type 1 sends the email and an MD5 hash of the stored password as chrl.dt2
				// and chrl.dt3; any other type sends the hi number and device id there instead.
				final boolean isLoggedIn = AppPrefs.getLoginType(svr) == 1;
				returnBundle.putBoolean("chrl.dt", isLoggedIn);
				if (!isLoggedIn) {
					returnBundle.putString("chrl.dt2", AppPrefs.getHiNo(svr));
					returnBundle.putString("chrl.dt3", AppPrefs.getDeviceId(svr));
					String x = AppPrefs.getHiNo(svr);
					String y = AppPrefs.getDeviceId(svr);
				} else {
					returnBundle.putString("chrl.dt2", AppPrefs.getEmail(svr));
					returnBundle.putString("chrl.dt3", AppUtils.md5(AppPrefs.getPassword(svr)));
					String x= AppPrefs.getEmail(svr);
					String y=AppUtils.md5(AppPrefs.getPassword(svr));
				}

				// chrl.dt4 carries the hi number in both cases.
				returnBundle.putString("chrl.dt4", AppPrefs.getHiNo(svr));
				
			} else if (action.equals("chrl.agtos")) {
				returnBundle.putLong("chrl.dt", BaseRequest.lastRequestTime);
			} else if (action.equals("chrl.gbds")){
				// With no stored profile the birthday is reported as 0.
				UserProfile p=AppPrefs.getMyProfile(svr);
				if(p!=null){
					returnBundle.putLong("chrl.dt", p.getBirthday());
				}else{
					returnBundle.putLong("chrl.dt", 0);
				}
			}
		}
		return returnBundle;
	}
}
