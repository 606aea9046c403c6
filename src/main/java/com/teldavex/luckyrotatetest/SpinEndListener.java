/*
 * Reacts to the wheel's spin animation: at the start it stops the lights, and at the end it
 * records a VIP prize in the user type, restarts the lights, updates the points text and shows the
 * result dialog.
 */
package com.teldavex.luckyrotatetest;

import android.graphics.drawable.AnimationDrawable;
import android.util.Log;
import android.view.animation.Animation;

import com.velbetro.sayhi.IMWrap;
import com.velbetro.sayhi.ServiceStub;
import com.velbetro.sayhi.chatview.AdHelper;

class SpinEndListener implements Animation.AnimationListener {
		final LuckyRotateTestActivity activity;

		SpinEndListener(final LuckyRotateTestActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onAnimationEnd(Animation arg0) {
			activity.awaitingResult = false;
			// Only negative results reach the VIP branch, where bit 0 is set in the stored user
			// type.
			boolean good = activity.pendingResult >= 0 && activity.pendingResult < 50;
			// negative results are VIP prizes
			if (!good && activity.pendingResult<0) {
				long userType = IMWrap.getInstance().getMyUserType() | 1L;
				try {
					ServiceStub.userType = userType;
				} catch (Exception e) {
					Log.e("IMWrap", "ERROR in setMyUserType");
				}
			}
			((AnimationDrawable) activity.lightView.getBackground()).start();
			if (activity.bonusPoints > 0) {
				activity.pointsView.setText(String.valueOf(activity.bonusPoints) + "P");
			}
			AdHelper.initFullScreenAd(activity);
			activity.showDialog(0);
			// Restoring the sentinel makes the next release wait for a fresh result; spinning
			// stays true until the dialog's OK.
			activity.pendingResult = -194;
		}

		@Override
		public void onAnimationRepeat(Animation arg0) {
		}

		@Override
		public void onAnimationStart(Animation arg0) {
			((AnimationDrawable) activity.lightView.getBackground()).stop();
		}
	}
