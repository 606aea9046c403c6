/*
 * Draws a looping three-frame sprite animation in a custom View, handing all painting to a
 * pluggable AnimScene. setScene and onSizeChanged pass the view size to the scene's resize, which
 * centres a background drawable in the view and places the character and bubble frames relative to
 * it. onDraw then asks the scene to draw at the current uptime and invalidates at once, so the
 * view keeps redrawing while a scene is set. Each of the three scenes loads seven drawables into
 * an index map, paints a gradient-filled circle under the bubble area, then draws the background,
 * one character frame and one bubble frame, picked from the position within a one-second cycle.
 */
package live.alohanow.customview;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import androidx.collection.SparseArrayCompat;
import androidx.core.content.ContextCompat;

import com.velbetro.sayhi.moxi_app.R;

/**
 * A View whose only drawing is delegated to the current scene; with no scene it draws what View
 * itself draws and schedules no further frames.
 */
public class RelaxAnimView extends View {

    /**
     * Base for a scene: subclass constructors fill frames through loadFrame, resize lays the
     * frames out for a view size, and drawFrame paints one animation step. The view calls resize
     * before drawFrame once its size is known.
     */
    public abstract static class AnimScene {
        // 0: background, 1-3: character frames, 4-6: bubble frames
        protected final SparseArrayCompat<Drawable> frames = new SparseArrayCompat<>();

        /**
         * A missing resource is swallowed, so that index stays absent and frames.get(index, null)
         * later returns null; the scenes' drawing code then ends in a caught NullPointerException.
         * Loading an index twice replaces the earlier drawable.
         */
        protected final void loadFrame(final Context context, final int frameIndex, final int resId) {
            try {
                frames.put(frameIndex, ContextCompat.getDrawable(context, resId));
            } catch (Resources.NotFoundException ignored) {
            }
        }

        /**
         * Receives SystemClock.uptimeMillis() from onDraw, so animation timing follows uptime
         * rather than wall-clock time.
         */
        public abstract void drawFrame(Canvas canvas, long currentTime);

        /**
         * Receives the view's width and height in pixels.
         */
        public abstract void resize(int w, int h);
    }

    /**
     * Null means onDraw neither draws a scene nor calls invalidate, which ends the redraw loop.
     */
    private RelaxAnimView.AnimScene scene;

    /**
     * Constructor used for inflation from layout XML; it passes 0 as the default style attribute.
     */
    public RelaxAnimView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);

    }

    public RelaxAnimView(Context context, AttributeSet attributeSet, int defaultStyleAttrs) {
        super(context, attributeSet, defaultStyleAttrs);
        scene = null;
    }


    /**
     * Resizes at once only when the view already has a non-zero size. Otherwise resize waits for
     * onSizeChanged. invalidate restarts the draw loop so the new scene appears without waiting
     * for another trigger.
     */
    public final void setScene(final AnimScene scene) {
        this.scene = scene;
        if (scene != null && getWidth() > 0 && getHeight() > 0) {
            scene.resize(getWidth(), getHeight());
            invalidate();
        }
    }

    /**
     * Calling invalidate from inside onDraw schedules the next draw, which gives a continuous
     * animation at the display's frame rate for as long as a scene is set.
     */
    @Override
    protected final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (scene != null) {
            scene.drawFrame(canvas, android.os.SystemClock.uptimeMillis());
            invalidate();
        }
    }

    /**
     * Keeps the scene's layout in step with every size change; a scene set later is resized by
     * setScene instead.
     */
    @Override
    protected final void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (scene != null) {
            scene.resize(w, h);
        }
    }

    /**
     * Scene with the bear frames and a gradient circle; all drawing stops early until resize has
     * set bounds.
     */
    public static final class BearScene extends AnimScene {
        private Paint paint;
        /**
         * Frame 4, kept so drawFrame can centre the circle and size the gradient from its
         * intrinsic size.
         */
        private Drawable bubble;
        /**
         * Fraction of frameHeight by which the bubble overlaps the background's right edge.
         */
        private float bubbleShift;
        /**
         * Intrinsic height of the background; all offsets in resize scale with it.
         */
        private int frameHeight;
        /**
         * Background rectangle centred in the view; stays null until resize succeeds.
         */
        private Rect bounds;

        public BearScene(final Context context) {
            loadFrame(context, 0, R.drawable.bear_bg);
            loadFrame(context, 1, R.drawable.bear_1);
            loadFrame(context, 2, R.drawable.bear_2);
            loadFrame(context, 3, R.drawable.bear_3);
            loadFrame(context, 4, R.drawable.bubble_1);
            loadFrame(context, 5, R.drawable.bubble_2);
            loadFrame(context, 6, R.drawable.bubble_3);
            paint = new Paint();
        }

        /**
         * -1 marks that the cycle clock has not started; the first complete drawFrame sets it.
         */
        private long startTime = -1;

        @Override
        public final void drawFrame(Canvas canvas, long drawingTime) {
            final SparseArrayCompat<Drawable> frames = super.frames;
            try {
                // Before resize, bubble is unset as well, so nothing is drawn and the clock does
                // not start.
                if (bounds == null) {
                    return;
                }

                // A vertical gradient from the background's top down the bubble height; CLAMP repeats
                // the end colours beyond that range.
                LinearGradient linearGradient = new LinearGradient(bounds.right - (int) (bubbleShift * frameHeight) + bubble.getIntrinsicWidth() / 2, bounds.top, bounds.right - (int) (bubbleShift * frameHeight) + bubble.getIntrinsicWidth() / 2, bounds.top + bubble.getIntrinsicHeight(),
                        Color.parseColor("#94bdde"), Color.parseColor("#3b2f6c"), Shader.TileMode.CLAMP);
                // A new shader is made on every frame, since the gradient follows the latest
                // bounds and bubble size.
                paint.setShader(linearGradient);
                // The circle is centred horizontally on the bubble's bounds and vertically at half
                // the bubble height, measured from the background's top edge. Its radius uses integer
                // math: a height of 100 gives 50 * 4 / 5 = 40, and 101 also gives 40.
                canvas.drawCircle(bounds.right - (int) (bubbleShift * frameHeight) + bubble.getIntrinsicWidth() / 2, bounds.top + bubble.getIntrinsicHeight() / 2, bubble.getIntrinsicHeight() / 2 * 4 / 5, paint);

                // Drawn after the circle, so wherever the background overlaps the circle, the
                // background covers it.
                final Drawable background = frames.get(0, null);
                background.draw(canvas);

                // Anchors the cycle to the first drawn frame, so the animation always starts on
                // frame 1.
                if (startTime < 0) {
                    startTime = drawingTime - 0;
                }

                // Elapsed time folded into a one-second cycle as a value in [0, 1). For example,
                // 1450 ms elapsed gives 450 % 1000 = 450, so dt is 0.45.
                float dt = (float) ((drawingTime - startTime) % 1000) / 1000;
                // Each third of the cycle shows a different frame: dt up to 1/3 shows frame 1, up
                // to 2/3 shows frame 2, and beyond shows frame 3. So dt of 0.45 picks frame 2.
                Drawable monster = dt > (float) 2 / 3 ? frames.get(3, null) : dt > (float) 1 / 3 ? frames.get(2, null) : frames.get(1, null);
                monster.draw(canvas);

                // Same elapsed time as above, so the bubble frame (4, 5 or 6) always matches the
                // character frame's phase.
                dt = (float) ((drawingTime - startTime) % 1000) / 1000;
                Drawable douHua = dt > (float) 2 / 3 ? frames.get(6, null) : dt > (float) 1 / 3 ? frames.get(5, null) : frames.get(4, null);
                douHua.draw(canvas);
            } catch (NullPointerException ignored) {

            }

        }


        /**
         * Centres the background, then pins the character and bubble frames to it; frames 2 and 3
         * and frames 5 and 6 copy the bounds of frames 1 and 4.
         */
        @Override
        public final void resize(int w, int h) {
            final SparseArrayCompat<Drawable> frames = super.frames;
            try {
                final Drawable background = frames.get(0, null);
                frameHeight = background.getIntrinsicHeight();
                bounds = new Rect(0, 0, background.getIntrinsicWidth(), background.getIntrinsicHeight());
                // Half the spare space on each axis. A 1080-wide view and an 800-wide background
                // give dx = 140. A background wider than the view gives a negative dx, so it
                // overflows equally on both sides.
                float dx = (float) (w - bounds.width()) / 2;
                float dy = (float) (h - bounds.height()) / 2;
                // The int casts truncate, so a centring offset of 139.5 becomes 139.
                bounds.offset((int) dx, (int) dy);
                background.setBounds(new Rect(bounds));

                Drawable monster = frames.get(1, null);
                // Offsets are fractions of the background height, measured from the top-left
                // corner of bounds. A frameHeight of 600 gives offsets of 267 and 18.
                monster.setBounds(bounds.left + (int) (0.445f * frameHeight), bounds.top + (int) (0.03f * frameHeight), bounds.left + (int) (0.445f * frameHeight + monster.getIntrinsicWidth()), bounds.top + (int) (0.03f * frameHeight) + monster.getIntrinsicHeight());
                // copyBounds returns a new Rect, so the three character frames share one position
                // but not one object, and they swap in place as the cycle advances.
                frames.get(2, null).setBounds(monster.copyBounds());
                frames.get(3, null).setBounds(monster.copyBounds());

                // Kept in a field for drawFrame's circle and gradient geometry.
                bubble = frames.get(4, null);
                bubbleShift = 0.055f;
                // The bubble's left edge overlaps the background's right edge by 5.5% of
                // frameHeight (33 px at 600), and its top sits at the background's top.
                bubble.setBounds((int) (bounds.right - (bubbleShift * frameHeight)), bounds.top, bounds.right + bubble.getIntrinsicWidth() - (int) (bubbleShift * frameHeight), bounds.top + bubble.getIntrinsicHeight());
                // The three bubble frames share one position, like the character frames.
                frames.get(5, null).setBounds(bubble.copyBounds());
                frames.get(6, null).setBounds(bubble.copyBounds());
            } catch (Exception e) {
                // When a frame is missing, this prints the trace and leaves in place any fields
                // set before the failure.
                e.printStackTrace();
            }
        }
    }


    /**
     * Same layout and timing as BearScene with its own frames, offsets and gradient colours. Here
     * only the drawing after the circle is inside the NullPointerException catch.
     */
    public static final class GirlScene extends AnimScene {
        private Paint paint;
        private Drawable bubble;
        private float bubbleShift;
        private int frameHeight;
        private Rect bounds;

        public GirlScene(final Context context) {
            loadFrame(context, 0, R.drawable.girl_bg);
            loadFrame(context, 1, R.drawable.girl_1);
            loadFrame(context, 2, R.drawable.girl_2);
            loadFrame(context, 3, R.drawable.girl_3);
            loadFrame(context, 4, R.drawable.bubble_1);
            loadFrame(context, 5, R.drawable.bubble_2);
            loadFrame(context, 6, R.drawable.bubble_3);
            paint = new Paint();
        }

        private long startTime = -1;

        @Override
        public final void drawFrame(Canvas canvas, long drawingTime) {
            final SparseArrayCompat<Drawable> frames = super.frames;
            if (bounds != null) {
                LinearGradient linearGradient = new LinearGradient(bounds.right - (int) (bubbleShift * frameHeight) + bubble.getIntrinsicWidth() / 2, bounds.top, bounds.right - (int) (bubbleShift * frameHeight) + bubble.getIntrinsicWidth() / 2, bounds.top + bubble.getIntrinsicHeight(),
                        Color.parseColor("#ffad73"), Color.parseColor("#ea7667"), Shader.TileMode.CLAMP);
                paint.setShader(linearGradient);
                canvas.drawCircle(bounds.right - (int) (bubbleShift * frameHeight) + bubble.getIntrinsicWidth() / 2, bounds.top + bubble.getIntrinsicHeight() / 2, bubble.getIntrinsicHeight() / 2 * 4 / 5, paint);

                try {
                    // Drawn over the circle, as in BearScene.
                    final Drawable background = frames.get(0, null);
                    background.draw(canvas);

                    // The clock starts on the first frame drawn after resize, because the whole
                    // body depends on bounds.
                    if (startTime < 0) {
                        startTime = drawingTime - 0;
                    }

                    // Same one-second, three-phase cycle as BearScene.
                    float dt = (float) ((drawingTime - startTime) % 1000) / 1000;
                    Drawable monster = dt > (float) 2 / 3 ? frames.get(3, null) : dt > (float) 1 / 3 ? frames.get(2, null) : frames.get(1, null);
                    monster.draw(canvas);


                    // Uses the same elapsed time, so the bubble frame matches the character
                    // frame's phase.
                    dt = (float) ((drawingTime - startTime) % 1000) / 1000;
                    Drawable douHua = dt > (float) 2 / 3 ? frames.get(6, null) : dt > (float) 1 / 3 ? frames.get(5, null) : frames.get(4, null);
                    douHua.draw(canvas);

                } catch (NullPointerException ignored) {

                }
            }

        }


        @Override
        public final void resize(int w, int h) {
            final SparseArrayCompat<Drawable> frames = super.frames;
            try {
                final Drawable background = frames.get(0, null);
                frameHeight = background.getIntrinsicHeight();
                bounds = new Rect(0, 0, background.getIntrinsicWidth(), background.getIntrinsicHeight());
                float dx = (float) (w - bounds.width()) / 2;
                float dy = (float) (h - bounds.height()) / 2;
                bounds.offset((int) dx, (int) dy);
                background.setBounds(new Rect(bounds));

                Drawable monster = frames.get(1, null);
                // Offsets use the girl artwork's own fractions; a frameHeight of 600 gives 249
                // across (249.6 truncated) and 42 down (42.77 truncated).
                monster.setBounds(bounds.left + (int) (0.416f * frameHeight), bounds.top + (int) (0.0712835f * frameHeight), bounds.left + (int) (0.416f * frameHeight + monster.getIntrinsicWidth()), bounds.top + (int) (0.0712835f * frameHeight) + monster.getIntrinsicHeight());
                frames.get(2, null).setBounds(monster.copyBounds());
                frames.get(3, null).setBounds(monster.copyBounds());

                bubble = frames.get(4, null);
                bubbleShift = 0.055f;
                // Same bubble placement as BearScene: it overlaps the background's right edge by
                // 5.5% of frameHeight and sits at its top.
                bubble.setBounds((int) (bounds.right - (bubbleShift * frameHeight)), bounds.top, bounds.right + bubble.getIntrinsicWidth() - (int) (bubbleShift * frameHeight), bounds.top + bubble.getIntrinsicHeight());
                frames.get(5, null).setBounds(bubble.copyBounds());
                frames.get(6, null).setBounds(bubble.copyBounds());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same layout and timing as the other scenes with its own frames, offsets and colours. Only
     * the circle depends on bounds, so the frames are drawn even before resize.
     */
    public static final class EtScene extends AnimScene {
        private Paint paint;
        private Drawable bubble;
        private float bubbleShift;
        private int frameHeight;
        private Rect bounds;

        public EtScene(final Context context) {
            loadFrame(context, 0, R.drawable.et_bg);
            loadFrame(context, 1, R.drawable.et_1);
            loadFrame(context, 2, R.drawable.et_2);
            loadFrame(context, 3, R.drawable.et_3);
            loadFrame(context, 4, R.drawable.bubble_1);
            loadFrame(context, 5, R.drawable.bubble_2);
            loadFrame(context, 6, R.drawable.bubble_3);
            paint = new Paint();
        }

        private long startTime = -1;

        @Override
        public final void drawFrame(Canvas canvas, long drawingTime) {
            final SparseArrayCompat<Drawable> frames = super.frames;
            // Skips the circle before resize, when bounds and bubble are still unset.
            if (bounds != null) {
                LinearGradient linearGradient = new LinearGradient(bounds.right - (int) (bubbleShift * frameHeight) + bubble.getIntrinsicWidth() / 2, bounds.top, bounds.right - (int) (bubbleShift * frameHeight) + bubble.getIntrinsicWidth() / 2, bounds.top + bubble.getIntrinsicHeight(),
                        Color.parseColor("#96b6f4"), Color.parseColor("#f379c1"), Shader.TileMode.CLAMP);
                paint.setShader(linearGradient);
                canvas.drawCircle(bounds.right - (int) (bubbleShift * frameHeight) + bubble.getIntrinsicWidth() / 2, bounds.top + bubble.getIntrinsicHeight() / 2, bubble.getIntrinsicHeight() / 2 * 4 / 5, paint);

            }
            // This block runs whether or not resize has happened.
            try {
                final Drawable background = frames.get(0, null);
                background.draw(canvas);

                // Unlike the other scenes, the clock can start on the very first drawFrame, before
                // resize, as long as the background loaded.
                if (startTime < 0) {
                    startTime = drawingTime - 0;

                }

                // Same one-second, three-phase cycle: 2100 ms elapsed gives dt of 0.1, which shows
                // frame 1 and bubble frame 4.
                float dt = (float) ((drawingTime - startTime) % 1000) / 1000;
                Drawable monster = dt > (float) 2 / 3 ? frames.get(3, null) : dt > (float) 1 / 3 ? frames.get(2, null) : frames.get(1, null);
                monster.draw(canvas);


                dt = (float) ((drawingTime - startTime) % 1000) / 1000;
                Drawable douHua = dt > (float) 2 / 3 ? frames.get(6, null) : dt > (float) 1 / 3 ? frames.get(5, null) : frames.get(4, null);
                douHua.draw(canvas);

            } catch (NullPointerException ignored) {

            }

        }

        @Override
        public final void resize(int w, int h) {
            final SparseArrayCompat<Drawable> frames = super.frames;
            try {
                final Drawable background = frames.get(0, null);
                frameHeight = background.getIntrinsicHeight();
                bounds = new Rect(0, 0, background.getIntrinsicWidth(), background.getIntrinsicHeight());
                float dx = (float) (w - bounds.width()) / 2;
                float dy = (float) (h - bounds.height()) / 2;
                bounds.offset((int) dx, (int) dy);
                background.setBounds(new Rect(bounds));

                Drawable monster = frames.get(1, null);
                // A frameHeight of 600 gives offsets of 273 across and 2 down (2.4 truncated).
                monster.setBounds(bounds.left + (int) (0.455f * frameHeight), bounds.top + (int) (0.004f * frameHeight), bounds.left + (int) (0.455f * frameHeight + monster.getIntrinsicWidth()), bounds.top + (int) (0.004f * frameHeight) + monster.getIntrinsicHeight());
                frames.get(2, null).setBounds(monster.copyBounds());
                frames.get(3, null).setBounds(monster.copyBounds());

                bubble = frames.get(4, null);
                bubbleShift = 0.055f;
                // The bubble's left edge overlaps the background's right edge by 5.5% of
                // frameHeight, the same as in the other scenes.
                bubble.setBounds((int) (bounds.right - (bubbleShift * frameHeight)), bounds.top, bounds.right + bubble.getIntrinsicWidth() - (int) (bubbleShift * frameHeight), bounds.top + bubble.getIntrinsicHeight());
                frames.get(5, null).setBounds(bubble.copyBounds());
                frames.get(6, null).setBounds(bubble.copyBounds());
            } catch (Exception e) {
                // When a frame is missing, this prints the trace and keeps any fields already
                // assigned.
                e.printStackTrace();
            }
        }
    }


}
