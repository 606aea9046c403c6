/*
 * Plays a one-shot "like" animation of a background and a hand drawable, driven frame by frame
 * from onDraw rather than by an Animator. startLike enters SCALE, and each onDraw reads
 * uptimeMillis, advances the state and calls invalidate until the state is back at INIT. The
 * sequence is SCALE (500 ms overshoot grow), SHAKE (1000 ms of the hand rocking) and LEAVE (500 ms
 * fade out). onSizeChanged must run before drawing, because it computes the full sizes that
 * applyScale scales.
 */
package common.moxi.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.OvershootInterpolator;

import androidx.core.content.ContextCompat;

import com.velbetro.sayhi.moxi_app.R;

public class LikeAnimView extends View {
    private final Drawable bgDrawable;
    private final Drawable handDrawable;


    private final OvershootInterpolator overshootInterpolator = new OvershootInterpolator();
    private final AccelerateDecelerateInterpolator accelInterpolator;

    /**
     * Full-size dimensions computed in onSizeChanged; applyScale multiplies them by the
     * interpolated ratio.
     */
    private int scaledBgWidth, scaledBgHeight, handWidth, handHeight;

    private AnimState state = AnimState.INIT;
    /**
     * -1 means the current state has not drawn a frame yet; that first frame stores the uptime
     * here.
     */
    private long stateStartTime = -1;
    public LikeAnimView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LikeAnimView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        bgDrawable = ContextCompat.getDrawable(context, R.drawable.animation_like_bg);
        handDrawable = ContextCompat.getDrawable(context, R.drawable.animation_like_hand);
        accelInterpolator = new AccelerateDecelerateInterpolator();
    }

    /**
     * Folds time in [0, 1] into a triangle wave (0 up to 1 at the midpoint, back to 0), eases it,
     * and maps it to -20..+20 degrees. Example: 0.25 becomes 0.5, eased 0.5, giving 0 degrees; 0.5
     * gives +20.
     */
    private float computeShakeAngle(float time) {
        if (time > 0.5f) time = 1.0f - time;
        time *= 2.0f;
        return accelInterpolator.getInterpolation(time) * 40.0f + -20.0f;
    }

    /**
     * Calling this mid-animation restarts from SCALE at zero size; invalidate begins the frame
     * loop.
     */
    public final void startLike() {
        stateStartTime = -1;
        state = AnimState.SCALE;
        invalidate();
    }

    /**
     * The overshoot ratio starts at 0, rises briefly past 1 and settles on 1, so both drawables
     * grow past full size and shrink back while staying centred.
     */
    final void applyScale(float progress) {
        float ratio = overshootInterpolator.getInterpolation(progress);

        int width = getWidth(), height = getHeight();

        int w1 = (int) (scaledBgWidth * ratio), h1 = (int) (scaledBgHeight * ratio);
        // Half sizes use integer division, so an odd size loses one pixel.
        int x = width / 2, thx = w1 / 2, y = height / 2, thy = h1 / 2;
        bgDrawable.setBounds(x - thx, y - thy, x + thx, y + thy);

        int w2 = (int) (handWidth * ratio), h2 = (int) (handHeight * ratio);
        int x2 = w2 / 2, y2 = h2 / 2;
        handDrawable.setBounds(x - x2, y - y2, x + x2, y + y2);
    }

    @Override
    protected final void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        final Drawable bgDrawable = this.bgDrawable;
        final Drawable handDrawable = this.handDrawable;

        long time = SystemClock.uptimeMillis();

        switch (state) {
            case SCALE: {
                float progress;
                // The first SCALE frame stores the clock and draws at zero size.
                if (stateStartTime < 0) {
                    stateStartTime = time;
                    progress = 0;
                    applyScale(progress);
                } else {
                    time -= stateStartTime;
                    if (time < 500) {
                        progress = time / 500.0f;
                        applyScale(progress);
                    } else {
                        progress = 1.0f;
                        applyScale(progress);
                        stateStartTime = -1;
                        state = AnimState.SHAKE;
                    }
                }
                bgDrawable.draw(canvas);
                handDrawable.draw(canvas);
            }
            break;
            case SHAKE: {
                float angle;
                if (stateStartTime < 0) {
                    stateStartTime = time;
                    angle = computeShakeAngle(0.25f);
                } else {
                    time -= stateStartTime;
                    // Two 500 ms cycles; the phase starts at 0.25 so the hand begins at 0 degrees.
                    // Example: 125 ms gives 0.5 and +20 degrees, 375 ms gives 1.0 and -20.
                    if (time < 1000) {
                        time = time % 500;
                        float progress = (float) time / 500 + 0.25f;
                        if (progress > 1.0f) progress -= 1.0f;
                        angle = computeShakeAngle(progress);
                    } else {
                        // Ending on phase 0.25 leaves the hand upright when LEAVE begins.
                        angle = computeShakeAngle(0.25f);
                        stateStartTime = -1;
                        state = AnimState.LEAVE;
                    }
                }
                bgDrawable.draw(canvas);

                // Only the hand rotates about the view centre; restore keeps later drawing
                // unrotated.
                canvas.save();
                canvas.rotate(angle, getWidth() / 2, getHeight() / 2);
                handDrawable.draw(canvas);
                canvas.restore();
            }
            break;
            case LEAVE: {
                int alpha;
                if (stateStartTime < 0) {
                    stateStartTime = time;
                    alpha = (int) (255.0f);
                } else {
                    time -= stateStartTime;
                    // Alpha falls linearly from 255 to 0; at 250 ms it is 127.
                    if (time < 500) {
                        float progress = time / 500.0f;
                        progress = 1.0f - progress;
                        alpha = (int) (255.0f * progress);
                    } else {
                        // Alpha is reset to 255 so the next startLike begins opaque; this break
                        // leaves the switch without drawing, so INIT shows nothing.
                        alpha = 255;
                        bgDrawable.setAlpha(alpha);
                        handDrawable.setAlpha(alpha);
                        stateStartTime = -1;
                        state = AnimState.INIT;
                        break;
                    }
                }

                bgDrawable.setAlpha(alpha);
                handDrawable.setAlpha(alpha);
                bgDrawable.draw(canvas);
                handDrawable.draw(canvas);

            }
            break;
        }

        // Any state other than INIT requests another frame; INIT ends the loop.
        if (!state.equals(AnimState.INIT)) {
            invalidate();
        }
    }

    @Override
    protected final void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        final Drawable bgDrawable = this.bgDrawable;

        final Drawable handDrawable = this.handDrawable;

        int bgw = bgDrawable.getIntrinsicWidth();
        int bgh = bgDrawable.getIntrinsicHeight();

        int hw = handDrawable.getIntrinsicWidth();
        int hh = handDrawable.getIntrinsicHeight();

        // The background fills 80% of the view; the hand is scaled by the same factors relative to
        // intrinsic sizes. Example: 200x200 view, 100x100 background, 50x40 hand gives 160x160 and
        // 80x64.
        scaledBgWidth = (int) (w * 0.8f);
        scaledBgHeight = (int) (h * 0.8f);
        int x = w / 2;
        int y = h / 2;
        bgDrawable.setBounds(x - (scaledBgWidth / 2), y - (scaledBgHeight / 2), x + (scaledBgWidth / 2), y + (scaledBgHeight / 2));
        handWidth = (hw * scaledBgWidth) / bgw;
        handHeight = (hh * scaledBgHeight) / bgh;
        x = handWidth / 2;
        y = handHeight / 2;
        handDrawable.setBounds(w / 2 - x, h / 2 - y, w / 2 + x, h / 2 + y);

    }

    enum AnimState {
        INIT,
        SCALE,
        SHAKE,
        LEAVE
    }
}
