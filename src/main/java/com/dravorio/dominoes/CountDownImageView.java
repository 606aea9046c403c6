/*
 * Image view that lays a shrinking translucent pie over its picture to show the time left in a
 * countdown. startCountdown records a start and an end on the elapsed-realtime clock, onDraw turns
 * the remaining fraction into a sector and keeps invalidating itself until the end passes, and
 * onSizeChanged keeps the sector's bounds as the largest square centred in the view.
 */
package com.dravorio.dominoes;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class CountDownImageView extends AppCompatImageView {
	private long startTime = 0;
	private long endTime = 0;
	private Paint paint = null;
	private final RectF arcBounds = new RectF();

	public CountDownImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}


	/**
	 * A zero or negative duration clears both times, so onDraw's window test fails and no pie is
	 * drawn.
	 */
	public final void startCountdown(int millisCount) {
		if (millisCount <= 0) {
			startTime = 0;
			endTime = 0;
		} else {
			startTime = SystemClock.elapsedRealtime();
			endTime = startTime + millisCount;
		}
		invalidate();
	}

	@Override
	protected final void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		long current=SystemClock.elapsedRealtime();
		if(startTime<=current && endTime>current) {
			// Fraction of time left: for a 10000 ms countdown with 2500 ms gone, (10000 - 2500) /
			// 10000 = 0.75, giving a sweep of -270 degrees from the top, drawn anticlockwise.
			final float relativePercentage = (endTime - current) / (float) (endTime - startTime);
			if(paint==null){
				paint = new Paint(Paint.ANTI_ALIAS_FLAG);
				paint.setStyle(Paint.Style.FILL);
				paint.setColor(0xFF3DA97D);
				paint.setAlpha(143);
			}
			canvas.drawArc(arcBounds, -90, 360 * -relativePercentage, true, paint);
			// Asking for another frame only while the window is open keeps the animation running
			// and lets it stop once endTime is reached.
			invalidate();
		}
	}

	@Override
	protected final void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		int x = (w / 2);
		int y = (h / 2);
		// For a 200 by 100 view, centre (100, 50) and r = 50 give bounds (50, 0, 150, 100).
		int r = Math.min(w, h) / 2;
		arcBounds.set(x - r, y - r, x + r, y + r);
	}

	public CountDownImageView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}
}
