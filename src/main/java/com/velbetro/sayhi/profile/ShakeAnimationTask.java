/*
 * Waits 1800 ms, then shakes one or both social-binding views on the UI thread. When both flags
 * are set, the view passed as viewQQ shakes first and the view passed as viewWX follows once that
 * shake ends. With only one flag set, only that flag's view shakes.
 */
package com.velbetro.sayhi.profile;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.velbetro.sayhi.R;

class ShakeAnimationTask implements Runnable {
	ShakeAnimationTask(ProfileOthersNewActivity a, boolean needShakeQQ
			, boolean needShakeWX, View viewWX, View viewQQ) {
		activity=a;
		flagA=needShakeQQ;
		flagB=needShakeWX;
		view=viewWX; view1=viewQQ;
	}
	final ProfileOthersNewActivity activity;
	final boolean flagA;
	final boolean flagB;
	final View view;
	final View view1;
	public void run() {
		try {
			// The sleep blocks the calling thread, so this task belongs on a worker thread. An
			// interrupt ends it without any animation.
			Thread.sleep(1800);
			activity.runOnUiThread(new Runnable(){
				public void run() {
					try {
						if (flagA) {
							final Animation animQQ = AnimationUtils.loadAnimation(
									activity, R.anim.shake_social_binding);
							
							if (flagB) {
								// shake the second view once the first shake ends
								animQQ.setAnimationListener(new Animation.AnimationListener(){
									public void onAnimationStart(Animation animation) {
									}
									public void onAnimationEnd(Animation animation) {
										try {
											view.startAnimation(AnimationUtils.
													loadAnimation(activity,R
													.anim.shake_social_binding));
										} catch (Exception e) {
										}
									}
									public void onAnimationRepeat(Animation animation) {
									}
								});
								
							}
							// The chaining listener is attached before the first shake starts, so
							// its end callback is not missed.
							view1.startAnimation(animQQ);
							
						} else {
							
							if (flagB) {
								view.startAnimation(AnimationUtils.
										loadAnimation(activity,
												R.anim.shake_social_binding));
							}
						}
					} catch (Exception e) {

					}
				}
			});
		} catch (Exception e) {
			
		}
	}
}
