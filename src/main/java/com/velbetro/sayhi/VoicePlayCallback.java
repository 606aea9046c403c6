/*
 * Holds the data needed to play one voice message and show its playing state. When notified with 0
 * while VoiceManager is idle, it posts a VoicePlayRunnable to the UI thread.
 */
package com.velbetro.sayhi;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.widget.TextView;

import com.melrabex.chatroulette.media.VoiceManager;

class VoicePlayCallback extends ITaskCallback.Stub {
	final VoiceManager voiceManager;
	final Activity activity;
	final boolean drawRight;
	final TextView textView;
	final AnimationDrawable animation;
	final String fileName;
	final Drawable icon;
	final int tag;
	
	VoicePlayCallback(VoiceManager vmr, Activity activity, boolean right, TextView tv,
			AnimationDrawable animation, String fileName, Drawable icon, int tag) {
		this.voiceManager = vmr;
		this.activity = activity;
		this.drawRight = right;
		this.textView = tv;
		this.animation = animation;
		this.fileName = fileName;
		this.icon = icon;
		this.tag=tag;
	}
	@Override
	public void notifyTask(int result, String error) {
		// A non-zero result or a clip that is already playing makes this return at once, so no
		// second playback is started here.
		if (result != 0 || this.voiceManager.isPlaying()) {
			return;
		}
		this.activity.runOnUiThread(new VoicePlayRunnable(this));
	}
}
