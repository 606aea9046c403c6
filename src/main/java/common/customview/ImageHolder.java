package common.customview;

import android.graphics.Bitmap;
import android.graphics.Matrix;

/**
 * A bitmap with the rotation (a multiple of 90 degrees) it is shown at; width and height are as
 * shown, so a quarter turn swaps them.
 */
public class ImageHolder {
    private Bitmap bitmap;
    private int rotation;

    public ImageHolder(Bitmap bitmap) {
        this(bitmap, 0);
    }

    public ImageHolder(Bitmap bitmap, int rotation) {
        this.bitmap = bitmap;
        this.rotation = rotation % 360;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public int getRotation() {
        return rotation;
    }

    public void setRotation(int rotation) {
        this.rotation = rotation;
    }

    private boolean isOrientationChanged() {
        return (rotation / 90) % 2 != 0;
    }

    public int getWidth() {
        if (bitmap == null) {
            return 0;
        }
        return isOrientationChanged() ? bitmap.getHeight() : bitmap.getWidth();
    }

    public int getHeight() {
        if (bitmap == null) {
            return 0;
        }
        return isOrientationChanged() ? bitmap.getWidth() : bitmap.getHeight();
    }

    /** Turns the bitmap about its centre and moves it back to the origin. */
    public Matrix getRotateMatrix() {
        final Matrix matrix = new Matrix();
        if (bitmap != null && rotation != 0) {
            final int cx = bitmap.getWidth() / 2;
            final int cy = bitmap.getHeight() / 2;
            matrix.preTranslate(-cx, -cy);
            matrix.postRotate(rotation);
            matrix.postTranslate(getWidth() / 2f, getHeight() / 2f);
        }
        return matrix;
    }

    /** Frees the bitmap; the holder is empty afterwards. */
    public void release() {
        if (bitmap != null) {
            bitmap.recycle();
            bitmap = null;
        }
    }
}
