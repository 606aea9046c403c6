/*
 * On the UI thread, swaps the text view's icon for the animation on the side chosen by drawRight
 * and starts it. It then asks voiceManager to play AppConfig.recDir plus fileName, with a
 * PlaybackFinishListener that restores the icon afterwards.
 */
package com.velbetro.sayhi;

 class VoicePlayRunnable implements Runnable {
		final VoicePlayCallback callback;
		VoicePlayRunnable(VoicePlayCallback callback) {
			this.callback=callback;
		}
		@Override
		public void run() {
			try {
				if (callback.drawRight) {
					callback.textView.setCompoundDrawablesWithIntrinsicBounds(null, null, callback.animation, null);
				} else {
					callback.textView.setCompoundDrawablesWithIntrinsicBounds(callback.animation, null, null, null);
				}
				callback.animation.start();
				callback.voiceManager.play(AppConfig.recDir+callback.fileName, new PlaybackFinishListener(VoicePlayRunnable.this),callback.tag);
			} catch(Exception ignored) {	}
		}
	}
