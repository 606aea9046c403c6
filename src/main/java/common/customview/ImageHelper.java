package common.customview;

import android.graphics.Bitmap;

/** Holds the picture a viewer decoded, so it is freed once the viewer is done with it. */
public class ImageHelper {
    private Bitmap bitmap;

    public ImageHelper(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void release() {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
        bitmap = null;
    }
}
