/*
 * Displays a bitmap through two composed matrices so it can be fitted, panned, zoomed and
 * re-centered. The base matrix fits and centers the bitmap, with the holder's rotation, inside the
 * view. The supplementary matrix holds the user's pan and zoom, and each visible update joins the
 * two through getDisplayMatrix before passing the result to setImageMatrix. setImageState installs
 * a bitmap and sets maxScale; if the view has no width yet, it waits for the first layout, and
 * onLayout runs that delayed call and refits the base matrix. Zoom methods and D-pad keys change
 * only the supplementary matrix, and most of them finish with center.
 */
package common.customview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatImageView;

public class ImageViewTouchBase extends AppCompatImageView {

    /**
     * Upper limit on getScale used by zoomIn and zoomToPoint; setImageState sets it to 1 when
     * there is no bitmap and derives it from the image size otherwise.
     */
    public float maxScale;
    /**
     * Fit-to-view transform rebuilt by setBaseMatrix on layout and on state changes; pan and zoom
     * never modify it.
     */
    protected Matrix baseMatrix = new Matrix();
    /**
     * User pan and zoom, applied after baseMatrix; getScale reports its X scale, so 1 means the
     * fitted size.
     */
    protected Matrix suppMatrix = new Matrix();
    protected final ImageHolder imageState = new ImageHolder(null);
    /**
     * Reused output buffer for getDisplayMatrix, so each call overwrites the previous result.
     */
    private final Matrix displayMatrix = new Matrix();
    private final float[] matrixValues = new float[9];
    private BitmapRecycler recycleListener;
    /**
     * Size from the latest onLayout; it stays -1 until the first layout and is the divisor in the
     * maxScale ratios.
     */
    int viewWidth = -1;
    int viewHeight = -1;
    /**
     * setImageState call stored while the view has no width; onLayout runs it once and clears it.
     */
    private Runnable pendingAction;
    /**
     * Event time until which a left or right key at scale 1 may pan; a press that does not pan
     * sets it 500 ms ahead.
     */
    private long lastKeyTime;

    public interface BitmapRecycler {

        void recycle(final Bitmap old);
    }

    public ImageViewTouchBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        new Handler();
        pendingAction = null;

        setScaleType(ImageView.ScaleType.MATRIX);
    }

    /**
     * Writes into matrix a transform that applies the holder's rotation, scales by the smaller of
     * the width and height ratios (each capped at 3), then centers. Example: a 100x100 image in a
     * 1080x1920 view gives ratios 10.8 and 19.2, both capped to 3, so offsets are (1080-300)/2 =
     * 390 and (1920-300)/2 = 810. A 540x960 image gives scale 2 and no offset.
     */
    private void setBaseMatrix(final ImageHolder state, final Matrix matrix) {
        final float viewWidth = getWidth();
        final float viewHeight = getHeight();
        final float bitmapWidth = state.getWidth();
        final float bitmapHeight = state.getHeight();

        matrix.reset();
        float scale;
        float max = 3;
        float widthScale = Math.min(viewWidth / bitmapWidth, max);
        float heightScale = Math.min(viewHeight / bitmapHeight, max);

        scale = Math.min(widthScale, heightScale);

        matrix.postConcat(state.getRotateMatrix());
        matrix.postScale(scale, scale);
        matrix.postTranslate((viewWidth - bitmapWidth * scale) / 2F,
                (viewHeight - bitmapHeight * scale) / 2F);
    }

    private void setBitmapInternal(final Bitmap bitmap, final int rotation) {
        // Calls super because setImageBitmap is overridden to route back here, which would
        // recurse.
        super.setImageBitmap(bitmap);
        final Drawable drawable = getDrawable();
        if (drawable != null) {
            drawable.setDither(true);
        }
        Bitmap old = imageState.getBitmap();
        imageState.setBitmap(bitmap);
        imageState.setRotation(rotation);
        // The old bitmap goes to the recycler only after the new one is installed, and not when
        // the same bitmap is set again or no listener is registered.
        if ((old != null) && (old != bitmap) && (recycleListener != null)) {
            recycleListener.recycle(old);
        }
    }

    /**
     * On each requested axis, centers an image smaller than the view and removes any gap at the
     * edges of a larger one. Example: view height 1000 and mapped height 600 with top at 100 give
     * deltaY = (1000-600)/2 - 100 = 100. A 1500-high image with top at 50 gives deltaY = -50.
     */
    public void center(boolean horizontal, boolean vertical) {
        if (imageState.getBitmap() == null) {
            return;
        }
        Matrix m = getDisplayMatrix();
        RectF rect = new RectF(0, 0, imageState.getBitmap().getWidth(),
                imageState.getBitmap().getHeight());
        m.mapRect(rect);
        float height = rect.height();
        float width = rect.width();
        float deltaX = 0, deltaY = 0;
        if (vertical) {
            float viewHeight = getHeight();
            if (height < viewHeight) {
                deltaY = (viewHeight - height) / 2 - rect.top;
            } else if (rect.top > 0) {
                deltaY = -rect.top;
            } else if (rect.bottom < viewHeight) {
                deltaY = getHeight() - rect.bottom;
            }
        }
        if (horizontal) {
            float viewWidth = getWidth();
            if (width < viewWidth) {
                deltaX = (viewWidth - width) / 2 - rect.left;
            } else if (rect.left > 0) {
                deltaX = -rect.left;
            } else if (rect.right < viewWidth) {
                deltaX = viewWidth - rect.right;
            }
        }
        // The correction is stored in suppMatrix so it lasts through later zooms and layouts.
        suppMatrix.postTranslate(deltaX, deltaY);
        setImageMatrix(getDisplayMatrix());
    }

    /**
     * Returns the shared displayMatrix instance, base first and then supplementary; a caller that
     * needs to keep the result must copy it.
     */
    public Matrix getDisplayMatrix() {
        displayMatrix.set(baseMatrix);
        displayMatrix.postConcat(suppMatrix);
        return displayMatrix;
    }

    public float getScale() {
        suppMatrix.getValues(matrixValues);
        return matrixValues[Matrix.MSCALE_X];
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {

            case KeyEvent.KEYCODE_DPAD_UP:
                panBy(0, 20);
                center(false, true);
                return true;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                panBy(0, -20);
                center(false, true);
                return true;
            case KeyEvent.KEYCODE_DPAD_LEFT: {
                // At scale 1 the first press only opens a 500 ms window, and a second press inside
                // that window pans. When zoomed in, every press pans 20 px.
                if ((getScale() > 1f) || (event.getEventTime() < lastKeyTime)) {
                    panBy(20, 0);
                    center(true, false);
                } else {
                    lastKeyTime = event.getEventTime() + 500;
                }
                return true;
            }
            case KeyEvent.KEYCODE_DPAD_RIGHT: {
                if ((getScale() > 1f) || (event.getEventTime() < lastKeyTime)) {
                    panBy(-20, 0);
                    center(true, false);
                } else {
                    lastKeyTime = event.getEventTime() + 500;
                }
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK: {
                // Back is consumed only to undo zoom; at scale 1 or below it goes to the default
                // handling.
                if (getScale() > 1f) {
                    zoomTo(1f);
                    return true;
                }
            }
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    protected void onLayout(final boolean changed, final int left, final int top, final int right,
                            final int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        viewWidth = right - left;
        viewHeight = bottom - top;
        // The field is cleared before the action runs, so a call that has to wait again can store
        // a new action.
        final Runnable r = pendingAction;
        if (r != null) {
            pendingAction = null;
            r.run();
        }
        // Refits the base matrix to the new size and keeps the user's pan and zoom in suppMatrix.
        if (imageState.getBitmap() != null) {
            setBaseMatrix(imageState, baseMatrix);
            setImageMatrix(getDisplayMatrix());
        }
    }

    public void panBy(float dx, float dy) {
        suppMatrix.postTranslate(dx, dy);
        setImageMatrix(getDisplayMatrix());
    }

    /**
     * Unlike panBy, this does not refresh the image matrix; the change appears on the next call
     * that applies getDisplayMatrix.
     */
    public void translate(float dx, float dy) {
        suppMatrix.postTranslate(dx, dy);
    }

    public void setImageState(final ImageHolder state, final boolean reset) {
        if (getWidth() <= 0) {
            // not laid out yet: apply the state once layout has happened
            pendingAction = new Runnable() {

                @Override
                public void run() {
                    setImageState(state, reset);
                }
            };
        } else {
            // setBaseMatrix runs before the bitmap is installed, so it reads size and rotation
            // from the passed state.
            if (state.getBitmap() != null) {
                setBaseMatrix(state, baseMatrix);
                setBitmapInternal(state.getBitmap(), state.getRotation());
            } else {
                baseMatrix.reset();
                setImageBitmap(null);
            }
            if (reset) {
                suppMatrix.reset();
            }
            setImageMatrix(getDisplayMatrix());
            // imageState has already been updated by setBitmapInternal or setImageBitmap(null), so
            // this checks the new image. Example: a 4000x3000 image in a 1000x2000 view gives
            // ratios 4 and 1.5, so maxScale = 4 * 4 = 16.
            if (imageState.getBitmap() == null) {
                maxScale = 1f;
            } else {
                float widthRatio = (float) imageState.getWidth() / (float) viewWidth;
                float heightRatio = (float) imageState.getHeight() / (float) viewHeight;
                maxScale = Math.max(widthRatio, heightRatio) * 4;
            }
        }
    }

    @Override
    public void setImageBitmap(final Bitmap bitmap) {
        setBitmapInternal(bitmap, 0);
    }

    public void setRecycleListener(final BitmapRecycler listerner) {
        recycleListener = listerner;
    }

    public void zoomIn() {
        // The limit is checked before scaling, so a single 1.25 step can end up to 1.25 times
        // above maxScale.
        if (getScale() >= maxScale) {
            return;
        }
        if (imageState.getBitmap() == null) {
            return;
        }
        final float width = getWidth();
        final float height = getHeight();
        suppMatrix.postScale(1.25F, 1.25F, width / 2F, height / 2F);
        setImageMatrix(getDisplayMatrix());
    }

    public void zoomOut() {
        if (imageState.getBitmap() == null) {
            return;
        }
        final float width = getWidth();
        final float height = getHeight();
        // Tries the 0.8 step on a copy first. If the result would drop below 1, suppMatrix is set
        // to scale 1 about the center, which is the identity and discards any pan.
        Matrix m = new Matrix(suppMatrix);
        float scale = 0.8F;
        m.postScale(scale, scale, width / 2F, height / 2F);
        m.getValues(matrixValues);
        if (matrixValues[Matrix.MSCALE_X] < 1F) {
            suppMatrix.setScale(1F, 1F, width / 2F, height / 2F);
        } else {
            suppMatrix.postScale(scale, scale,
                    width / 2F, height / 2F);
        }
        setImageMatrix(getDisplayMatrix());
        center(true, true);
    }

    public void zoomTo(final float scale) {
        final float width = getWidth();
        final float height = getHeight();
        zoomToPoint(scale, width / 2, height / 2);
    }

    /**
     * Turns the absolute target into a ratio against the current scale. Example: at scale 2, a
     * target of 1 posts a 0.5 scale around the point. Only the upper bound is clamped.
     */
    public void zoomToPoint(float scale, final float pointX, final float pointY) {
        if (scale > maxScale) {
            scale = maxScale;
        }
        float oldScale = getScale();
        float deltaScale = scale / oldScale;
        suppMatrix.postScale(deltaScale, deltaScale, pointX, pointY);
        setImageMatrix(getDisplayMatrix());
        center(true, true);
    }
}
