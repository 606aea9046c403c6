/*
 * Retry hook registered by ProfileFetchTask. On state 0 it fetches the same profile again with
 * retryOnLogin false and the original charge, points and callback.
 */
package com.velbetro.sayhi;

class ProfileRetryCallback extends ITaskCallback.Stub {
	final ProfileFetchTask owner;
	ProfileRetryCallback(ProfileFetchTask owner){
		this.owner = owner;
	}
	@Override
	public void notifyTask(int state, String resId) {
		if(state==0){
			owner.owner.fetchOthersProfile(owner.activity, owner.uid, false, owner.chargePoints, owner.points,owner.callback);
		}
	}
}
