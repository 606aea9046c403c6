/*
 * Deferred action that sends a profile update to the IM service. The constructor captures every
 * field, and perform passes them to updateProfile in the same order with a literal true after the
 * name. Nothing is sent when owner.service is null, and exceptions from the call are only logged.
 */
package com.velbetro.sayhi;

import com.melrabex.chatroulette.structs.MyLocation;

import app.ui.widget.PendingAction;
import app.util.Logger;

class ShowBuddyTask implements PendingAction{
	final int type;
	final String uid;
	final String name;
	final ITaskCallback.Stub callback;
	final String sessionId;
	final String nickname;
	final String signature;
	final int age;
	final MyLocation location;
	final String photoUrl;
	final String country;
	final String city;
	final String language;
	final String interests;
	final long timestamp;
	final IMWrap owner;
	ShowBuddyTask(IMWrap owner , final int type,
			 final String uid,
			 final String name,
			 final ITaskCallback.Stub callback,
			 final String sessionId,
			 final String nickname,
			 final String signature,
			 final int age,
			 final MyLocation location,
			 final String photoUrl,
			 final String country,
			 final String city,
			 final String language,
			 final String interests,
			 final long timestamp){
		this.owner = owner;
		this.type = type;
		this.uid = uid;
		this.name = name;
		this.callback = callback;
		this.sessionId = sessionId;
		this.nickname = nickname;
		this.signature = signature;
		this.age = age;
		this.location = location;
		this.photoUrl = photoUrl;
		this.country = country;
		this.city = city;
		this.language = language;
		this.interests = interests;
		this.timestamp  = timestamp;
	}
	@Override
	public void perform() {
		// owner.service is filled in by BuddyServiceConnection when the service binds, so an
		// action performed earlier is dropped here rather than kept.
		if(owner.service !=null){
			try {
				owner.service.updateProfile(type, uid, name, true, callback, sessionId, nickname,
						signature, age, location, photoUrl, country, city, language, interests, timestamp);
			} catch (Exception e) {
				Logger.e("IMWrap", "ERROR in showCurrentBuddy", e);
			}
		}
	}

}
