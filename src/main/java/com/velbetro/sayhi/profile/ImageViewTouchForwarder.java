/*
 * Passes each touch on a view first to a wrapped listener, then to the activity's gesture detector
 * and then to its scale detector.
 */
package com.velbetro.sayhi.profile;

import android.view.MotionEvent;
import android.view.View;

class ImageViewTouchForwarder implements View.OnTouchListener {
	final ImageViewActivity2 activity;
	final View.OnTouchListener listener;
	ImageViewTouchForwarder(ImageViewActivity2 act, View.OnTouchListener l) {
		activity = act;
		listener = l;
	}
	@Override
	public boolean onTouch(View view, MotionEvent motionevent) {
		listener.onTouch(view, motionevent);
		activity.gestureDetector.onTouchEvent(motionevent);
		activity.scaleDetector.onTouchEvent(motionevent);
		// The event is always reported as consumed, whatever the listener returned.
		return true;
	}
}
