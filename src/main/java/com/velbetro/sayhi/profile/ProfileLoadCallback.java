/*
 * Waits for an IMWrap task notification and, on code 0, starts one more profile fetch for its
 * ProfileLoadTask with retry turned off, logging any failure.
 */
package com.velbetro.sayhi.profile;

import app.util.Logger;

import com.velbetro.sayhi.ITaskCallback;

class ProfileLoadCallback extends ITaskCallback.Stub {

	final ProfileLoadTask outer;
	ProfileLoadCallback(final ProfileLoadTask o){outer=o;}

	@Override
	public void notifyTask(int errorCode, String message) {
		if (errorCode == 0) {
			try {
				ProfileViewController.fetchMyProfile(outer.context, false,outer.callback);
			} catch (Exception e) {
				Logger.error("PfleWpNew", e);
			}
		}

	}

}
