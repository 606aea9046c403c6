/*
 * When the retry signal has state 0, reruns the group search with the SearchTask's original
 * context, id, mode and callback. Other states end it.
 */
package com.velbetro.sayhi;

class GroupSearchRetryCallback extends ITaskCallback.Stub {
	final SearchTask owner;
	GroupSearchRetryCallback(SearchTask owner){
		this.owner = owner;
	}
	@Override
	public void notifyTask(int state, String resId) {
		if(state==0){
			owner.owner.searchBuddy(owner.context, owner.targetId, owner.groupSearch, owner.callback);
		}
	}
}
