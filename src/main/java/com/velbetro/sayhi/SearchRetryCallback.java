/*
 * On state 0, reruns the user search for the SearchTask's target with its original context, mode
 * and callback. Other states are ignored.
 */
package com.velbetro.sayhi;

class SearchRetryCallback extends ITaskCallback.Stub {
	final SearchTask owner;
	SearchRetryCallback(SearchTask owner){
		this.owner = owner;
	}
	@Override
	public void notifyTask(int state, String resId) {
		if(state==0){
			owner.owner.searchBuddy(owner.context, owner.targetId, owner.groupSearch, owner.callback);
		}
	}
}
