/*
 * Draws a fixed-size square menu icon that animates after startAnimation. Three icons fan out from
 * the bottom-left corner, hold while a fourth slides along, then fold back, and the end is
 * reported to the listener. The state field picks the frame: 1 is static, 2 expanding, 3 holding,
 * 4 collapsing, and animationStart marks when the current phase began. Each animated onDraw
 * computes the elapsed time, draws that phase and calls invalidate to request the next frame; a
 * finished phase falls through to the next case in the same frame. When the collapse ends, the
 * listener is called and the view returns to the static frame.
 */
package common.customview;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.AccelerateInterpolator;

import com.velbetro.sayhi.R;

public class MenuView extends View {


    public interface AnimationEndListener {

        void onAnimationEnd();
    }

    
    /**
     * Icon centers start at (iconPadding/2, size - iconPadding/2), the bottom-left corner, and
     * move up to spread pixels from it.
     */
    private final int size;
    private final int iconPadding;
    private final int spread;
    /**
     * About 0.7071, so the diagonal icon moves spread/√2 along each axis and ends spread away from
     * the corner, like the other two.
     */
    private final float diagonalFactor =
            (float) Math.sqrt(2) / 2f;

    private final Drawable listIcon;
    private final Drawable waterfallIcon;
    private final Drawable mapIcon;
    private final Drawable listIcon2;
    private final AccelerateInterpolator interpolator;

    private int state = 1; // initialised with the static state
    private long animationStart;

    public MenuView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MenuView(Context context, AttributeSet attrs, int defStyle) {
        super(
                context, attrs,
                defStyle);
        final Resources r = context.getResources();
        this.size = dpToPx(r, 160);
        iconPadding = dpToPx(r, 40);
        spread = dpToPx(r, 120);
        this.listIcon = r.getDrawable(R.drawable.widget_icon_find_list);
        this.waterfallIcon = r.getDrawable(R.drawable.widget_icon_find_waterfall);
        this.mapIcon = r.getDrawable(R.drawable.widget_icon_find_map);
        listIcon2 = r.getDrawable(R.drawable.widget_icon_find_list);
        this.interpolator = new AccelerateInterpolator();
    }

    /**
     * Returns the pixel value for a display-independent pixel size given by
     * <code>dpValue</code>.
     */
    private int dpToPx(Resources r, int dpValue) {
        // The result is truncated toward zero. Example: 40 dp at density 1.5 gives 60 px, and at
        // 2.625 gives 105 px.
        final float scale = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, dpValue,
                r.getDisplayMetrics());
        return (int) scale;
    }

    public void startAnimation(final AnimationEndListener listener) {
        this.state = 2;
        this.animationStart = SystemClock.uptimeMillis();
        this.endListener = listener;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec,
                             int heightMeasureSpec) {
        // Ignores the parent's constraints and always takes a 160 dp square.
        setMeasuredDimension(this.size, this.size);
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        // Static frame: only the second list icon, at the corner.
        if ((this.state == 1)) {
            // static mode, suits initial rendering.
            drawIcon(this.listIcon2, canvas, this.iconPadding / 2,
                    this.size - this.iconPadding / 2, iconPadding, iconPadding);

            return;
        }

        // animate.
        long time = SystemClock.uptimeMillis() - this.animationStart;

        // Maps states 2, 3 and 4 to cases 1, 2 and 3.
        int c = (this.state - 1);

        switch (c) {
            case 1: { // expanding

                // Expansion takes 300 ms on an accelerating curve, so the icons start slowly and
                // speed up.
                if (time < 300L) {
                    // still playing the icon expansion animation
                    drawExpanding(canvas, this.interpolator.getInterpolation(time / (float) 300L));
                    invalidate();
                    return;
                }

                // No break follows, so this frame also draws the holding phase using the time
                // beyond 300 ms. animationStart moves to the current time.
                this.state = 3; // start playing idle loop
                // adjust time by expansion animation time:
                time -= 300L;
                animationStart += 300L + time;
            }

            case 2: {

                // While holding, the list, waterfall and map icons sit at full distance. The
                // second list icon slides from the corner to the map position as pos goes from 0
                // to 1 over 800 ms.
                if (time < 800L) {
                    // idle loop
                    final float pos = time / (float) 800L;

                    drawIcon(this.listIcon, canvas, this.iconPadding / 2,
                            (int) (this.size - iconPadding / 2 - spread), iconPadding, iconPadding);

                    drawIcon(this.waterfallIcon, canvas, this.iconPadding / 2
                                    + (int) (spread * this.diagonalFactor),
                            this.size - iconPadding / 2 - (int) (spread
                                    * this.diagonalFactor), iconPadding, iconPadding);

                    drawIcon(this.mapIcon, canvas, this.iconPadding / 2 + spread,
                            this.size - this.iconPadding / 2, this.iconPadding, this.iconPadding);

                    drawIcon(this.listIcon2, canvas, this.iconPadding / 2
                                    + (int) (spread * pos), this.size - this.iconPadding / 2,
                            this.iconPadding, this.iconPadding);

                    invalidate();
                    return;
                }

                // Falls through into the collapse case in the same frame, with the same time
                // adjustment as above.
                this.state = 4;
                time -= 800L;
                animationStart += 800L + time;

            }

            case 3: {

                if (time < 300L) {
                    // Collapse runs the expansion drawing backwards with linear progress.
                    drawExpanding(canvas, 1.0F - time / (float) 300L);
                } else {
                    if (this.endListener != null) {
                        this.endListener.onAnimationEnd();
                    }
                    // The invalidate below then draws the static frame on the next pass.
                    this.state = 1;
                }
                invalidate();
                return;
            }

            default: {
                invalidate();
                return;
            }
        }
    }

    private void drawExpanding(final Canvas canvas, final float position) {
        // position is a 0..1 fraction: the list icon moves up, the map icon right and the
        // waterfall icon diagonally. The second list icon stays at the corner.
        int shift = (int) (this.spread * position);

        drawIcon(this.listIcon, canvas, this.iconPadding / 2, this.size - this.iconPadding / 2
                        - shift, this.iconPadding, iconPadding);

        shift = (int) (this.spread * position * this.diagonalFactor);
        drawIcon(this.waterfallIcon, canvas, this.iconPadding / 2 + shift, this.size
                        - this.iconPadding / 2 - shift,
                this.iconPadding, this.iconPadding);

        shift = (int) (this.spread * position);
        drawIcon(this.mapIcon, canvas, this.iconPadding / 2 + shift, this.size - this.iconPadding / 2,
                this.iconPadding, this.iconPadding);

        drawIcon(this.listIcon2, canvas, this.iconPadding / 2, this.size - this.iconPadding / 2,
                this.iconPadding, this.iconPadding);
    }

    private static void drawIcon(final Drawable d, final Canvas canvas, final int centerX,
                                 final int centerY, final int width, final int height) {
        // Bounds come from halved sizes, so an odd size loses a pixel. Example: 105 px gives w =
        // 52 and bounds 104 px wide.
        final int w = width / 2;
        final int h = height / 2;
        d.setBounds(centerX - w, centerY - h, centerX + w, centerY + h);
        d.draw(canvas);
    }

    /**
     * Set by startAnimation and called once when the collapse ends; it may be null.
     */
    private AnimationEndListener endListener;
}
