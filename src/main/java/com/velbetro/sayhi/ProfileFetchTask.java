/*
 * Loads another user's profile, caches and reports it, and may charge the current user points for
 * the view. While the request runs, the uid sits in IMWrap.blockedHiNos. On success the profile
 * goes to owner.profileCache and the caller's callback, is merged into ServiceStub.buddyCache and
 * the content provider, and points are deducted with a chrl.pcd broadcast. State 44 with
 * retryOnLogin set registers a ProfileRetryCallback instead. Other failures broadcast chrl.aem and
 * do not reach the callback.
 */
package com.velbetro.sayhi;

import android.app.Activity;
import android.content.Intent;

import com.melrabex.chatroulette.structs.Buddy;
import com.melrabex.chatroulette.structs.OthersProfile;

import androidx.core.util.Pair;
import app.request.GetPlacesRequest;
import app.request.JsonRequest;
import app.ui.widget.ObjectCallback;
import app.util.Logger;

import java.util.List;

class ProfileFetchTask implements Runnable {
	final Activity activity;
	final boolean retryOnLogin;
	final boolean chargePoints;
	final int points;
	final ObjectCallback callback;
	final IMWrap owner;
	final String uid;
	ProfileFetchTask(IMWrap owner ,
			String uid,
			boolean retryOnLogin,
			boolean chargePoints,
			int points,
			ObjectCallback callback,
			Activity activity){
		this.owner = owner;
		this.uid = uid;
		this.retryOnLogin = retryOnLogin;
		this.chargePoints = chargePoints;
		this.points = points;
		this.callback = callback;
		this.activity = activity;
	}
	@Override
	public void run() {
		OthersProfile buddyInfo=null;
		// The uid is added before the request so it stays marked for the whole fetch.
		IMWrap.blockedHiNos.add(uid);
		final JsonRequest fpReq= new GetPlacesRequest(uid,retryOnLogin, chargePoints, points);
		final int stateCode = fpReq.execute();
		if (stateCode == 0) {
			try {
				// A parse failure removes the mark and ends the task without calling the callback.
				buddyInfo =  OthersProfile.parse(fpReq.response);
			} catch (Exception e) {
				Logger.e("IRequest", "ERROR in getOthersProfile!!", e);
				IMWrap.blockedHiNos.remove(uid);
				return;
			}
			buddyInfo.setUid(uid);
			final List<String> psLst = buddyInfo.getHobbyList();
			if(psLst!=null && psLst .size()>0){
				ServiceStub.groupMembers.put(uid ,psLst );
			}
			// The cache entry pairs the fetch time in milliseconds with the profile.
			owner.profileCache.put(uid,new Pair<>(System.currentTimeMillis(),buddyInfo));
			callback.onItem(0, buddyInfo);
			
			final String hiNo = buddyInfo.getUid();
			
			Buddy buddy;
			
			final boolean newBuddy;
			// An already cached buddy is updated in place, and otherwise a new one is built from
			// the profile.
			if (ServiceStub.buddyCache.containsKey(hiNo)){
				newBuddy = false;
				buddy = ServiceStub.buddyCache.get(hiNo);
			}
			else{
				newBuddy = true;
				buddy = Buddy.fromProfile(buddyInfo);	
			}
			// Both flags are read before mergeProfile changes the buddy.
			final boolean changedUrl = !buddy.getAvatar().equals(buddyInfo.getAvatarUrl()); 
			final boolean changedLoc = buddy.getLocation() == null;
			// The buddy is stored only when the merge changed something or it is new. For example,
			// a cached buddy with no location whose merge adds one is refreshed through the
			// location branch. If the merge leaves it without a location, it is stored again but
			// not refreshed.
			if (buddy.mergeProfile(buddyInfo) || newBuddy){
				ServiceStub.buddyCache.put(buddy.getId(), buddy);   		   		
				// A new avatar URL first downloads the icon. A failed download is logged, and the
				// refresh still runs.
				if(changedUrl){
					try{
						ServiceStub.fetchUserIcon(activity,  hiNo, buddyInfo.getAvatarUrl());
					}
					catch(Exception e){
						Logger.e("IMWrap", "ERROR in _fetchUserIcon http!!!", e);
					}

					ActivityHelper.refreshBuddy(activity.getContentResolver(), buddy);
					ActivityHelper.updateBuddyRecent(activity, buddy, -1 , System.currentTimeMillis());
				}else if (changedLoc){
					if (buddy.getLocation() != null || newBuddy){
						ActivityHelper.refreshBuddy(activity.getContentResolver(), buddy);
						ActivityHelper.updateBuddyRecent(activity, buddy, -1 , System.currentTimeMillis());
					}						
				}else {
					ActivityHelper.refreshBuddy(activity.getContentResolver(), buddy);
					ActivityHelper.updateBuddyRecent(activity, buddy, -1 , System.currentTimeMillis());
				}
			} 
			if (chargePoints){
				// With points 0 a default of 50 is deducted, while points 30 deducts 30.
				if (points == 0){
					ServiceStub.points -= 50;
				}
				else{
					ServiceStub.points -= points;
				}
				// The new balance is copied into the saved profile only when a profile is loaded.
				if(ServiceStub.myProfile!=null){
					ServiceStub.myProfile.setPoints(ServiceStub.points);
					AppPrefs.saveMyProfile(activity,ServiceStub.myProfile);

				}
				Intent pointsChangedIntent = new Intent("chrl.pcd");
				activity.sendBroadcast(pointsChangedIntent);
			}
		} else if (stateCode == 44 && retryOnLogin) {
			// The mark is removed here so the retry can fetch the same uid.
			IMWrap.blockedHiNos.remove(uid);
			IMWrap.getInstance().registerCallback(new ProfileRetryCallback(this));
		} else if (stateCode != 44) {
			// the screen asks to buy points on 120 ("chrl.aem") and shows any other refusal
			activity.sendBroadcast(new Intent("chrl.aem").putExtra("chrl.dt", stateCode));
		}


		// Reached on every path that returns normally, except the parse failure, which already
		// removed the uid.
		IMWrap.blockedHiNos.remove(uid);
	}
}
