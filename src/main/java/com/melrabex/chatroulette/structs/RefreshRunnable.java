/*
 * Runs on the UI thread after a successful fetch and shows the avatar again through
 * loadCachedAvatar, which now finds the fetched file; any exception is swallowed.
 */
package com.melrabex.chatroulette.structs;

final class RefreshRunnable implements Runnable {
	
	final RefreshCallback refreshCallback;
	
	
	RefreshRunnable( RefreshCallback refreshCallback) {
		this.refreshCallback = refreshCallback;		
		
	}
	@Override
	public void run() {
		
		try {
			refreshCallback.buddy.loadCachedAvatar(refreshCallback.activity, refreshCallback.view);
		} catch (Exception e) {
		}
	}
}
