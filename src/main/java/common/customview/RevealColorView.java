/*
 * Plays a one-shot reveal. startReveal fixes a center, a color and the radius needed to cover the
 * view. onDraw grows a circle over 350 ms on a fast-out-slow-in curve while fading it, and
 * invalidates each frame until the time is up.
 */
package common.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;

import com.melrabex.chatroulette.plugin.ThemeUtils;

public class RevealColorView extends View {
    private final Paint paint;
    private Interpolator interpolator;
    private int durationMs = 350;
    private int centerX;
    private int centerY;
    private float maxRadius;
    private long startTime;

    public RevealColorView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RevealColorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        interpolator = new androidx.interpolator.view.animation.FastOutSlowInInterpolator();
    }

    public void startReveal(final int cx, final int cy) {
        final int tint = ThemeUtils.getTintColor();
        // With no theme tint, a translucent fallback is used; otherwise the tint is made opaque.
        // onDraw replaces the alpha on every frame.
        final int color = tint == 0 ? 0xaf34b6e4 : 0xff000000 | tint;

        this.centerX = cx;
        this.centerY = cy;
        startTime = AnimationUtils.currentAnimationTimeMillis();
        paint.setColor(color);

        final int viewWidth = getWidth();
        final int viewHeight = getHeight();
        final int xLength = Math.max(cx, viewWidth - cx);
        final int yLength = Math.max(cy, viewHeight - cy);
        // Distance to the farthest corner plus 30 px. Example: a 1000x600 view touched at (200,
        // 100) gives sqrt(800² + 500²) ≈ 943, plus 30.
        maxRadius = (float) Math.sqrt(yLength * yLength + xLength * xLength) + 30;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        final long startTime = this.startTime;
        final long currentTime = AnimationUtils.currentAnimationTimeMillis();

        float interpolatedTime;

        // Until startReveal is called, startTime is 0, so the fraction is normally above 1 and
        // nothing is drawn.
        if (currentTime <= startTime) {
            interpolatedTime = 0.0f;
        } else {
            interpolatedTime = (float) (currentTime - startTime) / durationMs;
        }

        // Past the duration, nothing is drawn and no invalidate is requested, so the circle
        // disappears.
        if (interpolatedTime > 1.0f) {

            return;
        }

        final float trans = interpolator.getInterpolation(interpolatedTime);
        final float r = maxRadius * trans;
        // Example: trans 0.5 gives alpha round(127.5) = 128.
        final int alpha = Math.round((1.0f - trans) * 255);

        paint.setAlpha(alpha);

        canvas.drawCircle(centerX, centerY, r, paint);
        invalidate();
    }
}
