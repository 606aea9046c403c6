package com.velbetro.sayhi.crop;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.widget.ImageView;

/**
 * One crop rectangle over the crop screen's picture, kept in picture pixels: drawn with the area
 * outside it dimmed, moved or resized by touch, never leaving the picture and keeping its aspect
 * ratio when asked to.
 */
final class CropHighlightView {

    static final int NONE = 0;
    static final int MOVE = 1;
    static final int GROW = 2;

    boolean focused;

    private final ImageView view;
    private final Paint outline = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint dim = new Paint();
    private Rect imageRect;
    private RectF cropRect;
    private boolean circle;
    private boolean keepAspect;
    private float aspect;

    CropHighlightView(ImageView view) {
        this.view = view;
        outline.setStyle(Paint.Style.STROKE);
        outline.setStrokeWidth(3f);
        dim.setColor(0x88000000);
    }

    void setup(Matrix matrix, Rect imageRect, RectF cropRect, boolean circle, boolean keepAspect) {
        this.imageRect = new Rect(imageRect);
        this.cropRect = new RectF(cropRect);
        this.circle = circle;
        this.keepAspect = keepAspect;
        this.aspect = cropRect.height() > 0 ? cropRect.width() / cropRect.height() : 1f;
    }

    /** The rectangle in picture pixels. */
    Rect getCropRect() {
        return new Rect((int) cropRect.left, (int) cropRect.top, (int) cropRect.right, (int) cropRect.bottom);
    }

    /** The rectangle where it shows on the screen (the view's current picture matrix). */
    private RectF screenRect() {
        final RectF r = new RectF(cropRect);
        view.getImageMatrix().mapRect(r);
        return r;
    }

    void draw(Canvas canvas) {
        final RectF r = screenRect();
        final int w = view.getWidth();
        final int h = view.getHeight();
        canvas.drawRect(0, 0, w, r.top, dim);
        canvas.drawRect(0, r.bottom, w, h, dim);
        canvas.drawRect(0, r.top, r.left, r.bottom, dim);
        canvas.drawRect(r.right, r.top, w, r.bottom, dim);
        outline.setColor(focused ? Color.WHITE : Color.GRAY);
        if (circle) {
            canvas.drawOval(r, outline);
        } else {
            canvas.drawRect(r, outline);
        }
        if (focused) {
            // the resize corner
            canvas.drawCircle(r.right, r.bottom, 12f, outline);
        }
    }

    /** What a touch at the screen point does: GROW at the lower right corner, MOVE inside, else NONE. */
    int hit(float x, float y) {
        final RectF r = screenRect();
        final float slop = 24f * view.getResources().getDisplayMetrics().density;
        if (Math.abs(x - r.right) <= slop && Math.abs(y - r.bottom) <= slop) {
            return GROW;
        }
        return r.contains(x, y) ? MOVE : NONE;
    }

    /** Applies a finger movement given in screen pixels. */
    void handleMotion(int edge, float dx, float dy) {
        final float[] values = new float[9];
        view.getImageMatrix().getValues(values);
        final float scale = values[Matrix.MSCALE_X] == 0 ? 1f : values[Matrix.MSCALE_X];
        dx /= scale;
        dy /= scale;
        if (edge == MOVE) {
            cropRect.offset(dx, dy);
            // back inside the picture
            cropRect.offset(Math.max(0, imageRect.left - cropRect.left), Math.max(0, imageRect.top - cropRect.top));
            cropRect.offset(Math.min(0, imageRect.right - cropRect.right), Math.min(0, imageRect.bottom - cropRect.bottom));
        } else if (edge == GROW) {
            float width = Math.max(25f, cropRect.width() + dx);
            float height = keepAspect ? width / aspect : Math.max(25f, cropRect.height() + dy);
            width = Math.min(width, imageRect.right - cropRect.left);
            height = Math.min(height, imageRect.bottom - cropRect.top);
            if (keepAspect) {
                // the side that hit the picture's border decides
                width = Math.min(width, height * aspect);
                height = width / aspect;
            }
            cropRect.right = cropRect.left + width;
            cropRect.bottom = cropRect.top + height;
        }
    }
}
