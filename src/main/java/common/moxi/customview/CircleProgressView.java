/*
 * Draws a ring as a full circle in the track colour with an arc of sweepAngle degrees in the
 * progress colour over it, both using the bounds and stroke width set in onSizeChanged. The
 * constructor starts an endless rotation about the view centre, so the 90 degree arc appears to
 * spin; restartAnimation clears and restarts that rotation.
 */
package common.moxi.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;

/**
 * 圆环形的进度条（ProgressBar是长条形的）
 *
 */
public class CircleProgressView extends View {

	private final RectF arcBounds = new RectF();// 弧形的边界

	private float sweepAngle = 90.0f;// 弧形扫过的角度

	private int progressColor = 0xFF647F85;
	private int trackColor = 0xFF82A5AC;

	private final Paint paint = new Paint();

	private final RotateAnimation spinAnimation;

	public CircleProgressView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CircleProgressView(Context context, AttributeSet attrs,
			int defStyleAttr) {
		super(context, attrs, defStyleAttr);

		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(0xFF647F85);

		// Pivots of 0.5 relative to self rotate about the view centre; one full turn takes 1500 ms
		// and repeats forever.
		spinAnimation = new RotateAnimation(0.0f, 360f, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		spinAnimation.setDuration(1500L);
		spinAnimation.setRepeatCount(Animation.INFINITE);

		startAnimation(spinAnimation);
	}

	public final void setColors(int progressColor, int trackColor) {
		this.progressColor = progressColor;
		this.trackColor = trackColor;
		invalidate();
	}

	public final void restartAnimation() {
		clearAnimation();
		startAnimation(spinAnimation);
	}

	@Override
	protected final void onDraw(Canvas c) {
		super.onDraw(c);
		final Paint paint = this.paint;
		// The track is drawn first so the progress arc paints over it.
		paint.setColor(trackColor);
		final RectF arcBounds = this.arcBounds;
		c.drawArc(arcBounds, 0, 360.0f, false, paint);

		paint.setColor(progressColor);
		c.drawArc(arcBounds, 0, sweepAngle, false, paint);
	}

	@Override
	protected final void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Stroke width is 7.5% of the mean of width and height, and the bounds are inset by half
		// of it because a stroke is centred on its path. Example: 100x100 gives stroke 7.5 and
		// bounds from 3.75 to 96.25.
		final float size = (w + h) * 0.5f;
		final float sw = size * 0.075f;
		paint.setStrokeWidth(sw);
		final float sw1 = sw * 0.5f;
		arcBounds.set(sw1, sw1, w - sw1, h - sw1);
		invalidate();
	}

}
