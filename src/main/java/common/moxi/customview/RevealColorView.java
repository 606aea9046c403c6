/*
 * Runs a time-driven fade from onDraw: the first draw records the start time, and each later draw
 * turns the elapsed time over 350 ms through the interpolator into an alpha falling from 255 to 0
 * and a circle radius, invalidating until the normalized time passes 1. startTimeMillis is never
 * reset, so this runs once per view.
 */
package common.moxi.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;

import anim.ViewInterpolators;

public class RevealColorView extends View {

	private final Paint paint = new Paint();
	private int durationMillis = 350;
	/**
	 * -1 until the first onDraw stores the animation clock.
	 */
	private long startTimeMillis = -1;
	private Interpolator interpolator;

	public RevealColorView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public RevealColorView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);

		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.FILL);
		
		interpolator = ViewInterpolators.create();
	}

	@Override
	protected final void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		final long now = AnimationUtils.currentAnimationTimeMillis();
		if (startTimeMillis < 0) {
			startTimeMillis = now;
		}
		final long duration = this.durationMillis;
		final float normalizedTime;
		// A clock at or below zero counts as the start.
		if (now <= 0) {
			normalizedTime = 0;
		} else {
			normalizedTime = ((float) (now - startTimeMillis)) / duration;
		}
		
		// Example: 175 ms elapsed gives 0.5; past 1, invalidate is not called and the frame loop
		// stops.
		if (normalizedTime <= 1) {
			float ratio = ((ViewInterpolators)interpolator).getInterpolation(normalizedTime);
			
			final Paint paint = this.paint;
			// Alpha is 255 × (1 − ratio); ratio 0.5 rounds to 128.
			paint.setAlpha(Math.round(255 * (1f - ratio)));
			
			final int centerX = 0;
			final int centerY = 0;
			final int radius = 0;
			final float currentRadius = radius * ratio;
			canvas.drawCircle(centerX, centerY, currentRadius, paint);
			
			invalidate();
		}
		
	}
}
