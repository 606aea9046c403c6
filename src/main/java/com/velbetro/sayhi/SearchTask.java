/*
 * Looks up a group or a user by id and reports it to an ObjectCallback. Group lookups merge the
 * result into ServiceStub.groupMap. User lookups store the profile in owner.profileCache, record
 * its hobby list in ServiceStub.groupMembers and add a Buddy to ServiceStub.buddyCache when none
 * exists. States 44 and 101 register a retry callback that reruns the same search. A thrown
 * exception is only logged, so in both of these cases the callback is not called here.
 */
package com.velbetro.sayhi;

import android.content.Context;

import com.melrabex.chatroulette.structs.Buddy;
import com.melrabex.chatroulette.structs.Group;
import com.melrabex.chatroulette.structs.OthersProfile;

import androidx.core.util.Pair;
import app.group.request.GroupProfileRequest;
import app.request.GetPlacesRequest;
import app.request.JsonRequest;
import app.ui.widget.ObjectCallback;
import app.util.Logger;

import java.util.List;

 class SearchTask implements Runnable {
	
	final boolean groupSearch;
	final String targetId;
	final Context context;
	final ObjectCallback callback;
	final IMWrap owner;

	SearchTask(IMWrap owner, boolean groupSearch, String targetId, Context context, ObjectCallback callback) {
		this.groupSearch = groupSearch;
		this.targetId = targetId;
		this.context = context;
		this.callback = callback;
		this.owner = owner;
	}

	
	@Override
	public void run() {
		try {
			if (groupSearch) {
				final String ownerNo = ServiceStub.hiNo;
				final GroupProfileRequest request = new GroupProfileRequest(targetId);
				final int stateCode = request.execute();
				if (stateCode == 0) {
					final Group groupInfo = request.getGroupProfile();
					final Group oldGi = ServiceStub.groupMap.get(targetId);
					if (oldGi != null) {
						// An existing entry is merged in place, so the map keeps its object, while
						// the callback gets the freshly fetched group.
						oldGi.mergeFrom(groupInfo);
					} else {
						ServiceStub.groupMap.put(targetId, groupInfo);
					}
					
					callback.onItem(stateCode, groupInfo);
				} else if (stateCode == 44 || stateCode == 101) {
					owner.registerCallback(new GroupSearchRetryCallback(this));
				} else {
					// error
					callback.onItem(stateCode, null);
				}
			} else {
				OthersProfile profile = null;
				// This is the same request ProfileFetchTask builds, here with retryOnLogin true,
				// no point charge and zero points.
				final JsonRequest request = new GetPlacesRequest(targetId, true, false, 0);
				final int stateCode = request.execute();
				if (stateCode == 0) {
					try {
						profile = OthersProfile.parse(request.response);
					} catch (Exception e) {
						Logger.e("IRequest", "ERROR in getOthersProfile!!", e);
					}
					// A parse failure reports state 0 with a null item.
					if (profile == null) {
						callback.onItem(stateCode, null);
						return;
					}
					owner.profileCache.put(targetId,new Pair<>(System.currentTimeMillis(),profile));
					profile.setUid(targetId);					
					final List<String> psLst = profile.getHobbyList();
					if (psLst != null && psLst.size() > 0) {
						ServiceStub.groupMembers.put(targetId, psLst);
					}
					// An already cached buddy is left unchanged, unlike ProfileFetchTask, which
					// merges into it.
					if (!ServiceStub.buddyCache.containsKey(targetId)) {
						final Buddy buddy = new Buddy(profile.getUid(), profile.getDisplayName(context),
								profile.getGender());
						buddy.setAvatar(profile.getAvatarUrl());
						buddy.setFlags(profile.getProfileFlags());
						buddy.setLastSeen(profile.getLastSeen());
						buddy.mergeProfile(profile);
						ServiceStub.buddyCache.put(targetId, buddy);
					}
					callback.onItem(stateCode, profile);
				} else if (stateCode == 44 || stateCode == 101) {
					owner.registerCallback(new SearchRetryCallback(this));
				} else {
					callback.onItem(stateCode, null);
				}
			}
		} catch (Exception e) {
			Logger.e("IMWrap", "ERROR in search", e);
		}
	}

}
