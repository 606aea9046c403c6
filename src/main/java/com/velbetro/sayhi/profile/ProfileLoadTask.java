/*
 * Loads the user's own profile on an executor thread and publishes it. The parsed profile goes
 * into ServiceStub together with its points, flags and hobby list, a chrl.mpa broadcast is sent,
 * and the raw JSON is kept in the rxp preferences. The static ProfileViewController.loading flag
 * is true while run() works and is cleared on every exit path. The optional callback gets 0 with
 * the profile on success and 195 on failure. Codes 101 and 44 instead register a
 * ProfileLoadCallback with IMWrap, which retries once, but only when retry is set.
 */
package com.velbetro.sayhi.profile;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import app.ui.widget.ObjectCallback;
import app.request.GetMpRequest;
import app.request.JsonRequest;
import app.util.Logger;

import com.melrabex.chatroulette.structs.MyProfile;
import com.velbetro.sayhi.IMWrap;
import com.velbetro.sayhi.ServiceStub;

import java.util.List;

import org.json.JSONObject;

class ProfileLoadTask implements Runnable {

	final Context context;
	/**
	 * When true, codes 101 and 44 register a retry instead of reporting 195; the retry runs
	 * through fetchMyProfile with this false, so it cannot register another.
	 */
	boolean retry;
	ObjectCallback callback;
	ProfileLoadTask(Context context,final ObjectCallback cb,boolean allowRetry) {
		this.context = context;
		this.callback = cb;
		this.retry=allowRetry;
	}

	@Override
	public void run() {
		ProfileViewController.loading = true;
		JsonRequest request = new GetMpRequest();

		int errorCode = request.execute();
		MyProfile my = null;
		if (errorCode == 0) {

			try {
				// A parse failure keeps the earlier ServiceStub.myProfile and reports 195.
				my = (MyProfile) MyProfile.parse(request.response);
			} catch (Exception e) {
				Logger.error(GetMpRequest.class, "ERROR in getMyProfile!!", e);
				ProfileViewController.loading = false;
				if(callback!=null) {
					callback.onItem(195, null);
				}
				return;
			}

			ServiceStub.myProfile = my;
			if (my != null) {

				List<String> hobbyList = my.getHobbyList();
				if ((hobbyList != null) && (hobbyList.size() > 0)) {
					// The hobby list is stored in groupMembers under this user's number; an empty
					// or null list leaves any earlier entry in place.
					ServiceStub.groupMembers.put(ServiceStub.hiNo, hobbyList);
				}
				ServiceStub.points = ServiceStub.myProfile.getPoints();
				ServiceStub.userType = ServiceStub.myProfile.getProfileFlags();

			}
			// Sent after every successful request whose response parsed.
			Intent broadcast = new Intent("chrl.mpa");
			context.sendBroadcast(broadcast);
			JSONObject response = request.response;
			try {
				if (response == null) {
					Log.e("Option", "ERROR objProfile shouldn't be null");
				} else {
					SharedPreferences.Editor editor = context.getSharedPreferences("rxp", Context.MODE_PRIVATE).edit();
					editor.putString("mYpIL", response.toString());
					editor.apply();
				}
			} catch (Exception e) {
				Logger.error("Option", "ERROR in Option's saveMyProfile!!!", e);
			}

			ProfileViewController.loading=false;
			if(callback!=null) {
				// Code 0 is reported once the response parsed; parse failures report 195 above.
				callback.onItem(0, ServiceStub.myProfile);
			}

		}else if(errorCode==101 || errorCode==44) {
			ProfileViewController.loading = false;

			if(retry) {
				IMWrap.getInstance().registerCallback(new ProfileLoadCallback(this));
			}else {
				if(callback!=null) {
					callback.onItem(195, null);
				}
			}

		} else {
			ProfileViewController.loading = false;
			if(callback!=null) {
				callback.onItem(195, null);
			}
		}
	}

}
