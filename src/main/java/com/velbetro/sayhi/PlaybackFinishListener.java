/*
 * Called by VoiceManager when a clip started by VoicePlayRunnable ends. It puts the static icon
 * back on the same side as the animation, and only after a successful play does it call a hook on
 * the owning activity.
 */
package com.velbetro.sayhi;

import android.app.Activity;

import com.melrabex.chatroulette.media.VoiceManager;

class PlaybackFinishListener implements VoiceManager.PlayCallback {
	final VoicePlayRunnable runnable;
	
	PlaybackFinishListener(VoicePlayRunnable runnable) {
		this.runnable = runnable;
	}

	@Override
	public void onComplete(boolean success) {
		final VoicePlayCallback item = this.runnable.callback;
		if (item.drawRight) {
			item.textView.setCompoundDrawablesWithIntrinsicBounds(null, null, item.icon, null);
		} else {
			item.textView.setCompoundDrawablesWithIntrinsicBounds(item.icon, null, null, null);
		}
		if (!success) {
			return;
		}
		final Activity currentActivity = this.runnable.callback.activity;
		if(currentActivity instanceof ChatGroupActivity) {
			((ChatGroupActivity)currentActivity).playCompleteSound();
		} else {
			((HistoryGroupActivity)currentActivity).ensureMediaHelper();
		}
	}
}
