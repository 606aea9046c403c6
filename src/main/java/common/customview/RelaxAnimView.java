/*
 * Image view that draws a RelaxDrawable over its image and redraws it every frame while one is
 * set. It keeps the drawable sized to the view and can force a square size.
 */
package common.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import anim.RelaxDrawable;

public class RelaxAnimView extends AppCompatImageView {

	private RelaxDrawable animation = null;
	public RelaxAnimView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public RelaxAnimView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public final void setRelaxDrawable(final RelaxDrawable d) {
		animation = d;
		// If the view has no size yet, sizing waits for onSizeChanged. Passing null ends the frame
		// loop in onDraw.
		if (d != null) {
			if (getWidth() > 0 && getHeight() > 0) {
				animation.setSize(getWidth(), getHeight());
				invalidate();
			}
		}
	}
	
	private boolean square = false;
	
	public final void setSquare(final boolean b) {
		square = b;
		requestLayout();
	}
	
	@Override
	protected final void onDraw(final Canvas canvas) {
		super.onDraw(canvas);
		if (animation != null) {
			animation.draw(canvas, SystemClock.uptimeMillis());
			// Calling invalidate from onDraw requests the next frame, so the drawable advances
			// each frame using the uptime clock.
			invalidate();
		}
	}
	
	@Override
	protected final void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if(square) {
			// For example, a measured 300x200 becomes 200x200, whatever exact size the parent
			// asked for.
			final int s = Math.min(getMeasuredWidth(), getMeasuredHeight());
			setMeasuredDimension(s, s);
		}
	}

	@Override
	protected final void onSizeChanged(final int w, final int h, final int oldw, final int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (animation != null) {
			animation.setSize(w, h);
		}		
	}
}
