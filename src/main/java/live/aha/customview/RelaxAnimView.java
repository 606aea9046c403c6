/*
 * Draws a looping, frame-by-frame animation supplied by a pluggable AnimLayer. The view passes the
 * current uptime to the layer's draw2 on each draw and then invalidates itself, so it keeps
 * redrawing for as long as a layer is set. The view size reaches the layer through setSize, from
 * either onSizeChanged or setAnim; each layer computes its drawable bounds there, so setSize must
 * run before draw2 can place anything correctly. Each concrete layer stores its start time on the
 * first frame and turns the elapsed time, modulo a fixed period, into a repeating phase.
 */
package live.aha.customview;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import androidx.collection.SparseArrayCompat;
import androidx.core.content.ContextCompat;

import com.velbetro.sayhi.moxi_app.R;

public class RelaxAnimView extends View {
    private AnimLayer anim = null;

    public RelaxAnimView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RelaxAnimView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * A layer is sized here only if the view has already been laid out; otherwise onSizeChanged
     * sizes it when layout happens. Passing null clears the layer, and the draw loop stops after
     * the next onDraw.
     */
    public final void setAnim(AnimLayer anim) {
        this.anim = anim;
        if (anim != null) {
            if (getWidth() > 0 && getHeight() > 0) {
                anim.setSize(getWidth(), getHeight());
                // Starts the draw loop, because onDraw keeps re-invalidating once a layer is
                // present.
                invalidate();
            }
        }
    }

    @Override
    protected final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (anim != null) {
            anim.draw2(canvas, SystemClock.uptimeMillis());
            // Requests the next frame right away, which gives continuous animation driven by the
            // display refresh rather than by an Animator.
            invalidate();
        }
    }

    @Override
    protected final void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (anim != null) {
            anim.setSize(w, h);
        }
    }

    /**
     * Base for the animation layers, with drawables held by small integer index. Subclasses load
     * them in their constructors, position them in setSize, and draw them by index in draw2.
     */
    public static abstract class AnimLayer {
        protected final SparseArrayCompat<Drawable> drawables =
                new SparseArrayCompat<>();

        public abstract void draw2(Canvas canvas, long t);

        public abstract void setSize(int width, int height);

        /**
         * When the resource is missing, an empty BitmapDrawable is stored under the index instead.
         * Later lookups by that index still find an entry rather than failing on the lookup.
         */
        protected final void loadDrawable(
                Context context, int idx, int resId) {
            try {
                drawables.put(
                        idx,
                        ContextCompat.getDrawable(context, resId));
            } catch (Resources.NotFoundException e) {
                drawables.put(
                        idx, new BitmapDrawable(context.getResources()));
            }
        }
    }


    public static final class BounceAnim extends AnimLayer {
        /**
         * A value of -1 means no frame has been drawn yet. draw2 replaces it with the first
         * frame's timestamp, and phases are measured from there.
         */
        private long startTime = -1;
        /**
         * The largest vertical travel in pixels, set in setSize as 50 scaled image pixels.
         */
        private float offsetRange;
        /**
         * The fitted, centered rectangle of the background drawable. The moving drawable is offset
         * from it on every frame.
         */
        private final Rect bounds = new Rect();
        private float scale = 1f;

        public BounceAnim(Context context) {
            loadDrawable(context, 0, R.drawable.logo_anim_bkg_2_aha);
            loadDrawable(context, 1, R.drawable.logo_anim_bkg_2_man_aha);
        }

        @Override
        public final void draw2(Canvas canvas, long t) {
            drawables.get(0, null).draw(canvas);
            Drawable manDrawable = drawables.get(1, null);

            if (startTime < 0) {
                startTime = t;
            }
            // Period of 3000 ms. For example, 750 ms elapsed gives phase 0.25, which gives
            // progress 0.5.
            float phase = (t - startTime) % 3000L / 3000.0f;
            // Moves during the first half of the period, rests during the second half
            double progress = phase < 0.5f ? phase / 0.5f : 1.0f;
            double w;
            // Progress from 0 to 0.5 lifts the drawable, and 0.5 to 1 drops it back. At progress
            // 0, x is 1 and eased is 1, so w is 0 (rest). At progress 0.5 the fall branch starts
            // with x 0, eased 0 and w 0.5 (highest point). At progress 1, x is 1, dx is about
            // 0.04545 and eased is 0.015625 + 0.984375 = 1, so w is back to 0.
            if (progress < 0.5) {
                // Rise: reversed elastic ease-out
                double x = 1.0 - progress * 2.0;
                double eased;
                if (x == 0.0) {
                    eased = 0.0;
                } else if (x == 1.0) {
                    eased = 1.0;
                } else {
                    double shiftPhase = 1.0 < Math.abs(1.0)
                            ? 0.25 : 0.15915494309189535 * Math.asin(1.0);
                    eased = Math.pow(2.0, x * -10.0)
                            * Math.sin((x - shiftPhase) * 6.283185307179586) + 1.0;
                }
                // Elastic easing can overshoot above 1, which would make w negative and push the
                // drawable below its rest position. The clamp keeps it at rest instead.
                w = Math.max(0.0, (1.0 - eased) * 0.5);
            } else {
                // Fall: bounce ease-out
                double x = progress * 2.0 - 1.0;
                double eased;
                if (x < 0.36363636363636365) {
                    eased = 7.5625 * x * x;
                } else if (x < 0.7272727272727273) {
                    double dx = x - 0.5454545454545454;
                    eased = 7.5625 * dx * dx + 0.75;
                } else if (x < 0.9090909090909091) {
                    double dx = x - 0.8181818181818182;
                    eased = 7.5625 * dx * dx + 0.9375;
                } else {
                    double dx = x - 0.9545454545454546;
                    eased = 7.5625 * dx * dx + 0.984375;
                }
                w = -eased * 0.5 + 0.5;
            }

            // A negative offset moves the drawable up the screen. For example, w 0.5 with
            // offsetRange 125 gives an offset of -62. The int cast truncates toward zero.
            int offset = -(int) (w * offsetRange);
            manDrawable.setBounds(bounds.left, bounds.top + offset,
                    bounds.right, bounds.bottom + offset);
            manDrawable.draw(canvas);
        }

        @Override
        public final void setSize(int width, int height) {
            Drawable phoneDrawable = drawables.get(0, null);
            if (phoneDrawable == null) {
                return;
            }
            // Fit-center scaling. For example, a 200x400 image in a 1000x1000 view gives scale
            // min(5, 2.5) = 2.5, bounds of 500x1000 offset by (250, 0), and offsetRange 125.
            scale = Math.min(width / (float) phoneDrawable.getIntrinsicWidth(),
                    height / (float) phoneDrawable.getIntrinsicHeight());
            bounds.set(0, 0,
                    (int) (phoneDrawable.getIntrinsicWidth() * scale),
                    (int) (phoneDrawable.getIntrinsicHeight() * scale));
            bounds.offset((width - bounds.width()) / 2,
                    (height - bounds.height()) / 2);
            // Each drawable gets its own Rect copy, so later changes to the bounds field cannot
            // move it.
            phoneDrawable.setBounds(new Rect(bounds));
            offsetRange = 50.0f * scale;

            Drawable manDrawable = drawables.get(1, null);
            manDrawable.setBounds(new Rect(bounds));
        }
    }

    public static final class PhoneAnim extends AnimLayer {
        private long startTime = -1;
        /**
         * Starts as the background's fitted rectangle and is then replaced by the phone drawable's
         * resting bounds in setSize. draw2 offsets the phone from this resting position.
         */
        private Rect bounds = new Rect();
        private float scale, shift;

        public PhoneAnim(Context context) {
            loadDrawable(context, 0, R.drawable.logo_anim_bkg_3_aha);
            loadDrawable(
                    context, 1, R.drawable.logo_animbkg_3_phone_aha);
            loadDrawable(
                    context, 2, R.drawable.logo_anim_bkg_3_eye0_aha);
            loadDrawable(
                    context, 3, R.drawable.logo_anim_bkg_3_eye1_aha);
        }

        @Override
        public final void draw2(Canvas canvas, long t) {

            drawables.get(0, null).draw(canvas);
            Drawable phoneDrawable = drawables.get(1, null);

            if (startTime < 0) {
                startTime = t;
            }

            float amplitude = 0;
            // On the first frame t equals startTime, so the amplitude stays 0.
            if (t > startTime) {
                // Elapsed time is wrapped into a 5000 ms period. For example, 1250 ms gives phase
                // 0.25, then w 0.5, and with shift 40 the amplitude is 20, lifting the phone by 20
                // px.
                float phase = ((float) ((t - startTime) %
                        5000)) /
                        5000;
                // Triangle wave: rises from 0 to 1 and falls back over one period
                float w = phase > 0.5f ? 1.0f - phase : phase;
                w /= 0.5f;
                amplitude = amplitude + (w - 0) * (shift - 0);
            }
            int offset = (int) amplitude;

            // Drawable 3 is chosen while the lift is under a tenth of shift, and drawable 2
            // otherwise. With shift 40, drawable 3 shows only for offsets 0 to 3.
            boolean halfEyeOpen = offset * 10 < shift;

            // Both drawables share the same bounds and are drawn before the phone, so the phone
            // stays on top of them.
            if (halfEyeOpen) {
                drawables.get(3, null).draw(canvas);
            } else {
                drawables.get(2, null).draw(canvas);
            }

            phoneDrawable.setBounds(
                    bounds.left,
                    bounds.top - offset,
                    bounds.right,
                    bounds.bottom - offset);

            phoneDrawable.draw(canvas);
        }

        @Override
        public final void setSize(int width, int height) {
            Drawable bkgDrawable = drawables.get(0, null);
            int imageWidth = bkgDrawable.getIntrinsicWidth();
            int imageHeight = bkgDrawable.getIntrinsicHeight();
            scale = Math.min(width / (float) bkgDrawable.getIntrinsicWidth(),
                    height / (float) bkgDrawable.getIntrinsicHeight());
            bounds.set(0, 0,
                    (int) (bkgDrawable.getIntrinsicWidth() * scale),
                    (int) (bkgDrawable.getIntrinsicHeight() * scale));
            // The subtraction and division by 2 are done in integers before the conversion to
            // float, so an odd leftover width loses half a pixel. For example, a leftover of 5
            // gives 2.
            float dx = (width - bounds.width()) / 2;
            float dy = (height - bounds.height()) / 2;
            bounds.offset((int) dx, (int) dy);
            bkgDrawable.setBounds(new Rect(bounds));
            // Maximum lift of 20 image pixels, scaled to the view.
            shift = 20 * scale;

            Drawable phoneDrawable = drawables.get(1, null);
            // The phone is right-aligned with the fitted background, and its top sits at a fixed
            // fraction of the image height. Both are scaled and shifted by the same centering
            // offset.
            float px = bounds.right -
                    phoneDrawable.getIntrinsicWidth() * scale;
            float py = 0.3125f * imageHeight * scale;
            phoneDrawable.setBounds(
                    (int) px, (int) (py + dy),
                    (int) bounds.right,
                    (int) (py + phoneDrawable.getIntrinsicHeight() * scale +
                            dy));
            // From here on, bounds holds the phone's rect and no longer the background's. On the
            // next setSize call, bounds.set overwrites this copy before reuse.
            bounds = phoneDrawable.copyBounds();

            Drawable manDrawable = drawables.get(2, null);

            // The position is given in unscaled image pixels as fractions of the background size.
            // It is then scaled and offset the same way as the background, so it stays registered
            // with it at any view size.
            float left = imageWidth * 0.3984375f;
            float top = imageHeight * 0.40625f;

            manDrawable.setBounds(
                    (int) (left * scale + dx),
                    (int) (top * scale + dy),
                    (int) ((left + manDrawable.getIntrinsicWidth()) * scale + dx),
                    (int) ((top + manDrawable.getIntrinsicHeight()) * scale + dy));
            // Drawables 2 and 3 share bounds so that they swap in place in draw2.
            drawables.get(3, null).setBounds(manDrawable.copyBounds());
        }
    }

    public static final class SmokeAnim extends AnimLayer {
        private long startTime = -1;
        private float scale;

        public SmokeAnim(Context context) {
            loadDrawable(context, 0, R.drawable.logo_anim_bkg_4_aha);
            loadDrawable(
                    context, 1, R.drawable.logo_anim_bkg_4_smoke1_aha);
            loadDrawable(
                    context, 2, R.drawable.logo_anim_bkg_4_smoke2_aha);
            loadDrawable(
                    context, 3, R.drawable.logo_anim_bkg_4_smoke3_aha);
        }

        @Override
        public final void draw2(Canvas canvas, long t) {
            drawables.get(0, null).draw(canvas);
            if (startTime < 0) {
                startTime = t;
            }
            // Period of 1000 ms, split into three equal frames. For example, 500 ms gives phase
            // 1.5, which selects drawable 2. Because the tests use >, a phase of exactly 1.0 or
            // 2.0 stays on the lower frame.
            float phase = ((float) ((t - startTime) %
                    1000L)) /
                    1000.0f;
            phase *= 3.0f;

            Drawable smokeDrawable;
            if (phase > 2.0f) {
                smokeDrawable = drawables.get(3, null);
            } else if (phase > 1.0f) {
                smokeDrawable = drawables.get(2, null);
            } else {
                smokeDrawable = drawables.get(1, null);
            }
            smokeDrawable.draw(canvas);
        }

        @Override
        public final void setSize(int width, int height) {
            Drawable bkgDrawable = drawables.get(0, null);
            if (bkgDrawable == null) {
                return;
            }

            int imageWidth = bkgDrawable.getIntrinsicWidth();
            int imageHeight = bkgDrawable.getIntrinsicHeight();
            scale = Math.min(width / (float) bkgDrawable.getIntrinsicWidth(),
                    height / (float) bkgDrawable.getIntrinsicHeight());
            Rect bounds = new Rect(0, 0,
                    (int) (bkgDrawable.getIntrinsicWidth() * scale),
                    (int) (bkgDrawable.getIntrinsicHeight() * scale));
            float dx = (width - bounds.width()) / 2;
            float dy = (height - bounds.height()) / 2;

            bounds.offset((int) dx, (int) dy);
            bkgDrawable.setBounds(new Rect(bounds));

            // All three smoke frames take the bounds computed for drawable 1, so frame switching
            // does not move the smoke.
            Drawable smokeDrawable = drawables.get(1, null);
            float left = 0.140625f * imageWidth;
            float top = 0.515625f * imageHeight;
            smokeDrawable.setBounds(
                    (int) (left * scale + dx),
                    (int) (top * scale + dy),
                    (int) ((left +
                            smokeDrawable.getIntrinsicWidth()) * scale + dx),
                    (int) ((top +
                            smokeDrawable.getIntrinsicHeight()) * scale + dy));
            drawables.get(2, null).setBounds(smokeDrawable.copyBounds());
            drawables.get(3, null).setBounds(smokeDrawable.copyBounds());
        }
    }

    public static final class LeafAnim extends AnimLayer {
        private long startTime = -1;
        private final PointF leftLeafPos;
        private final PointF rightLeafPivot;
        private final PointF rightLeafPos;
        private final Paint paint;
        /**
         * The background's intrinsic size, fixed at construction. All drawing happens in these
         * image coordinates, and the canvas transform in draw2 maps them to the view.
         */
        private final int width, height;
        private Drawable background;
        private Bitmap leftLeaf, rightLeaf;
        private float offsetX, offsetY, scale;

        public LeafAnim(Context context) {
            paint = new Paint();
            paint.setFilterBitmap(true);
            paint.setAntiAlias(true);
            paint.setXfermode(XFERMODE);
            // Both leaf resources are cast to BitmapDrawable, so they must be bitmap drawables. If
            // any resource is missing, both leaves are null, draw2 skips them, and only the empty
            // background remains.
            try {
                background = ContextCompat.getDrawable(
                        context, R.drawable.logo_anim_bkg_1_aha);
                leftLeaf = ((BitmapDrawable) ContextCompat.getDrawable(
                        context, R.drawable.logo_anim_bkg_1_leaf_left_aha)).getBitmap();
                rightLeaf = ((BitmapDrawable) ContextCompat.getDrawable(
                        context, R.drawable.logo_anim_bkg_1_leaf_right_aha)).getBitmap();
            } catch (Resources.NotFoundException e) {
                background = new BitmapDrawable(context.getResources());
                leftLeaf = null;
                rightLeaf = null;
            }
            width = background.getIntrinsicWidth();
            height = background.getIntrinsicHeight();
            // The background stays at its intrinsic size at the origin. Scaling and centering come
            // from the canvas transform, not from drawable bounds.
            background.setBounds(0, 0, width, height);
            leftLeafPos = new PointF(width * -0.125f, height * 0.125f);
            rightLeafPivot = new PointF(width, height * 0.3125f);
            if (rightLeaf != null) {
                rightLeafPos = new PointF(width - rightLeaf.getWidth() +
                        width * 0.390625f, height * 0.390625f);
            } else {
                rightLeafPos = new PointF(0, 0);
            }
        }

        /**
         * Triangle wave over 5000 ms scaled to range. For example, 1250 ms elapsed with range 15
         * gives 0.5 × 15 = 7.5. At 2500 ms it reaches the full range, and it returns to 0 at 5000
         * ms.
         */
        private static float oscillate(long t, long startTime, float range) {
            float amplitude = 0;
            float phase = ((float) ((t - startTime) %
                    5000)) /
                    5000;
            // Triangle wave: rises from 0 to 1 and falls back over one period
            float w = phase > 0.5f ? 1.0f - phase : phase;
            w /= 0.5f;
            amplitude = amplitude + (w - 0) * (range - 0);
            return amplitude;
        }

        @Override
        public final void draw2(Canvas canvas, long t) {
            // The save and restore calls are nested and must stay balanced in this order: the
            // transform save, the offscreen layer, then one save per leaf rotation. The last two
            // restores pop the layer and then the transform.
            canvas.save();
            canvas.translate(offsetX, offsetY);
            canvas.scale(scale, scale);

            // The background is drawn into an offscreen layer first. The SRC_ATOP paint then draws
            // each leaf only where that layer already has background pixels, so the leaves are
            // clipped to the background's shape.
            final int saveCount = canvas.saveLayer(
                    0, 0, width, height, null, Canvas.ALL_SAVE_FLAG);
            background.draw(canvas);
            canvas.save();

            if (startTime < 0) {
                startTime = t;
                canvas.rotate(0);
            } else {
                // The left leaf rotates about the image origin by between 0 and 15 degrees.
                canvas.rotate(0 + oscillate(t, startTime, 15.0f));
            }
            if (leftLeaf != null) {
                canvas.drawBitmap(leftLeaf, leftLeafPos.x, leftLeafPos.y, paint);
            }
            canvas.restore();
            canvas.save();
            if (rightLeaf != null) {
                if (startTime < 0) {
                    startTime = t;
                    canvas.rotate(0, rightLeafPivot.x, rightLeafPivot.y);
                } else {
                    // The right leaf rotates in the opposite direction, by up to 12 degrees,
                    // around a pivot on the image's right edge.
                    canvas.rotate(0 - oscillate(t, startTime, 12.0f),
                            rightLeafPivot.x, rightLeafPivot.y);
                }
                canvas.drawBitmap(rightLeaf, rightLeafPos.x, rightLeafPos.y, paint);
            }
            canvas.restore();
            // Composites the offscreen layer back onto the view canvas.
            canvas.restoreToCount(saveCount);
            canvas.restore();
        }

        @Override
        public final void setSize(int width, int height) {
            // The parameters shadow the fields: this.width and this.height are the image size. For
            // example, a 400x300 image in an 800x800 view gives scale 2, offsetX 0 and offsetY
            // (800 − 600) / 2 = 100.
            scale = Math.min(width / (float) this.width,
                    height / (float) this.height);
            offsetX = (width - this.width * scale) / 2f;
            offsetY = (height - this.height * scale) / 2f;
        }

        /**
         * SRC_ATOP keeps the destination's alpha and draws the source only over non-transparent
         * destination pixels.
         */
        private static final PorterDuffXfermode XFERMODE = new PorterDuffXfermode(
                PorterDuff.Mode.SRC_ATOP);

    }
}
