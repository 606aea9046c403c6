/*
 * Positions a bitmap with two matrices: baseMatrix fits the BitmapHolder's bitmap into the view on
 * layout, and suppMatrix holds the user's pan and zoom on top of that. getDisplayMatrix combines
 * them into the matrix the view draws with. The D-pad pans in 20px steps, and Back returns a
 * zoomed image to scale 1. center then snaps the image back so it is centered, or flush with the
 * edges.
 */
package live.brainbattle.customview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.ImageView;

import bf.BitmapHolder;

public class ImageViewTouchBase extends ImageView {

	protected Matrix baseMatrix = new Matrix();
	protected Matrix suppMatrix = new Matrix();
	protected final BitmapHolder display = new BitmapHolder();
	/**
	 * getDisplayMatrix refills and returns this same instance, so a caller's copy changes on the
	 * next call.
	 */
	private final Matrix drawMatrix = new Matrix();
	private final float[] matrixValues = new float[9];

	public ImageViewTouchBase(Context context, AttributeSet attrs) {
		super(context, attrs);

		new Handler();

		setScaleType(ImageView.ScaleType.MATRIX);
	}

	public final Matrix getDisplayMatrix() {
		drawMatrix.set(baseMatrix);
		drawMatrix.postConcat(suppMatrix);
		return drawMatrix;
	}

	/**
	 * Reads only suppMatrix, so 1 means no zoom beyond the fit from baseMatrix.
	 */
	public final float getScale() {
		suppMatrix.getValues(matrixValues);
		return matrixValues[Matrix.MSCALE_X];
	}

	@Override
	public final boolean onKeyDown(final int keyCode, final KeyEvent event) {
		switch (keyCode) {
			case KeyEvent.KEYCODE_DPAD_LEFT:
				// Horizontal panning works when zoomed in, or within 500 ms after a press that was
				// refused: at scale 1, a press at t=1000 is refused and sets lastKeyTime to 1500,
				// so a press at 1200 pans. The event is consumed either way.
				if (getScale() > 1F || event.getEventTime() < lastKeyTime) {
					suppMatrix.postTranslate(20, 0);
					setImageMatrix(getDisplayMatrix());
					// center then pulls the image back inside the view, so a pan only sticks where
					// the image is wider than the view.
					center(true, false);
				} else {
					lastKeyTime = event.getEventTime() + 500;
				}
				return true;
			case KeyEvent.KEYCODE_DPAD_RIGHT:
				if (getScale() > 1F || event.getEventTime() < lastKeyTime) {
					suppMatrix.postTranslate(-20, 0);
					setImageMatrix(getDisplayMatrix());
					center(true, false);

				} else {
					lastKeyTime = event.getEventTime() + 500;
				}
				return true;
			case KeyEvent.KEYCODE_DPAD_UP:
				// Vertical panning has no scale check; center(false, true) re-clamps it in the
				// same way.
				suppMatrix.postTranslate(0, 20);
				setImageMatrix(getDisplayMatrix());
				center(false, true);
				return true;
			case KeyEvent.KEYCODE_DPAD_DOWN:
				suppMatrix.postTranslate(0, -20);
				setImageMatrix(getDisplayMatrix());
				center(false, true);
				return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	public final void center(boolean horizontal, boolean vertical) {
		// Without a bitmap there are no bounds to measure, so nothing moves.
		if (display.getBitmap() == null) {
			return;
		}

		final Matrix m = getDisplayMatrix();

		// The bitmap's bounds are mapped through the full display matrix to get where it sits on
		// screen now.
		RectF rect = new RectF(0, 0, display.getBitmap().getWidth(), display.getBitmap().getHeight());

		m.mapRect(rect);

		float height = rect.height();
		float width = rect.width();

		float deltaX = 0, deltaY = 0;

		if (vertical) {
			int screenHeight = getHeight();
			// A shorter image is centered: view 800, image 600 with its top at 50 gives (800 -
			// 600) / 2 - 50 = 50. A taller image whose top is at 30 gets -30, pulling its top
			// flush.
			if (height < screenHeight) {
				deltaY = (screenHeight - height) / 2 - rect.top;
			} else if (rect.top > 0) {
				deltaY = -rect.top;
			} else if (rect.bottom < screenHeight) {
				deltaY = getHeight() - rect.bottom;
			}
		}

		if (horizontal) {
			int screenWidth = getWidth();
			if (width < screenWidth) {
				deltaX = (screenWidth - width) / 2 - rect.left;
			} else if (rect.left > 0) {
				deltaX = -rect.left;
			} else if (rect.right < screenWidth) {
				deltaX = screenWidth - rect.right;
			}
		}
		suppMatrix.postTranslate(deltaX, deltaY);
		setImageMatrix(getDisplayMatrix());
	}

	private long lastKeyTime;

	@Override
	public final boolean onKeyUp(final int keyCode, final KeyEvent event) {
		// Back at scale 2 scales by 1 / 2 = 0.5 around the view center, returning suppMatrix to
		// scale 1, and the event is consumed.
		if (keyCode == KeyEvent.KEYCODE_BACK && getScale() > 1F) {
			final float scale = 1F;

			float deltaScale = scale / getScale();

			suppMatrix.postScale(deltaScale, deltaScale, getWidth() / 2F, getHeight() / 2F);
			setImageMatrix(getDisplayMatrix());
			center(true, true);

			return true;
		}
		return super.onKeyUp(keyCode, event);
	}

	@Override
	protected final void onLayout(final boolean changed, final int left, final int top, final int right, final int bottom) {

		super.onLayout(changed, left, top, right, bottom);

		if (display.getBitmap() != null) {
			float viewWidth = getWidth();
			float viewHeight = getHeight();
			float bitmapWidth = display.getWidth();
			float bitmapHeight = display.getHeight();

			// fit the bitmap into the view, scaling up at most 3x, and center it
			baseMatrix.reset();
			// Fit scale is the smaller of the two view-to-bitmap ratios, each capped at 3: a
			// 1080x1920 view with a 540x480 bitmap gives min(2, 3) = 2.
			float scale = Math.min(Math.min(viewWidth / bitmapWidth, 3.0F), Math.min(viewHeight / bitmapHeight, 3.0F));
			// The holder's own matrix is applied before the fit scale and the centering.
			baseMatrix.postConcat(display.getMatrix());
			baseMatrix.postScale(scale, scale);
			// Centering uses the scaled size: (1080 - 1080) / 2 = 0 and (1920 - 960) / 2 = 480 in
			// the example above.
			baseMatrix.postTranslate((viewWidth - bitmapWidth * scale) / 2F, (viewHeight - bitmapHeight * scale) / 2F);

			setImageMatrix(getDisplayMatrix());

		}
	}

	@Override
	public final void setImageBitmap(final Bitmap bitmap) {

		super.setImageBitmap(bitmap);
		Drawable d = getDrawable();
		if (d != null) {
			d.setDither(true);
		}

		// The holder gets the same bitmap, since center and onLayout read sizes from it rather
		// than from the drawable.
		display.setBitmap(bitmap);

		display.update();
	}
}
