/*
 * Draws a prize wheel: on first draw it renders the wheel drawable into a bitmap, paints one icon
 * per resource id onto it in 36-degree steps, and caches the result. Every draw paints the cached
 * bitmap through a matrix that rotates it by committed plus pending rotation about its centre and
 * scales it to the wheel bounds. addRotation and resetRotation rebuild the matrix and redraw,
 * commitPendingRotation folds the pending part into the committed angle, and setResourceIds or
 * detaching drops the cache so the next draw rebuilds it. Resource ids are read when the wheel is
 * built, and bounds start empty, so nothing shows until setWheelBounds is called.
 */
package com.teldavex.luckyrotatetest;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.VectorDrawable;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.velbetro.sayhi.R;

import java.util.ArrayList;

public class DailyRouletteView extends View {
    private int[] resourceIds = null;
    private float pendingRotation = 0; // 临时旋转量（未确认）
    private float rotationAngle = 0;

    private final Paint paint = new Paint();
    private Bitmap wheelBitmap = null;
    private final Rect bounds = new Rect();
    private final android.graphics.Matrix matrix = new android.graphics.Matrix();

    @SuppressWarnings("unused")
    public DailyRouletteView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    @SuppressWarnings("unused")
    public DailyRouletteView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        paint.setFilterBitmap(true);
    }
    /**
     * Rotation comes first, about the bitmap centre in bitmap pixels, then the result is scaled to
     * the bounds; a 400x400 bitmap with 200x200 bounds turns about (200,200) and is then halved
     * into a 200x200 square at the origin.
     */
    private void updateMatrix(int w, int h){
        matrix.reset();
        matrix.postRotate(pendingRotation+rotationAngle, w >> 1, h >> 1);
        matrix.postScale(bounds.width() / (float)w, bounds.height() / (float)h);
    }

    /**
     * Returns only the committed angle; rotation added since the last commit is not included.
     */
    public final float getRotationAngle(){
        return rotationAngle;
    }

    public final void resetRotation(){
        pendingRotation = 0;
        rotationAngle = 0;
        if(wheelBitmap != null) {
            updateMatrix(wheelBitmap.getWidth(), wheelBitmap.getHeight());
        }
        postInvalidate();
    }

    /**
     * The sum of both angles is unchanged, so the current matrix stays valid and no redraw is
     * needed.
     */
    public final void commitPendingRotation(){
        rotationAngle += pendingRotation;
        pendingRotation = 0;
    }

    public final void setResourceIds(ArrayList<Integer> resIds){
        final int size = resIds.size();
        final int[] ids = new int[size];
        for(int i=0; i<size; ++i) {
            ids[i] = resIds.get(i);
        }

        this.resourceIds = ids;
        // Dropping the cached wheel makes the next onDraw rebuild it with the new icons.
        if(wheelBitmap != null){
            wheelBitmap.recycle();
            wheelBitmap = null;
        }
        postInvalidate();
    }

    @SuppressWarnings("unused")
    public final void setWheelBounds(int width, int height) {
        bounds.set(0, 0, width, height);
        if(wheelBitmap != null) {
            updateMatrix(wheelBitmap.getWidth(), wheelBitmap.getHeight());
        }
        postInvalidate();
    }

    @SuppressWarnings("unused")
    public final void addRotation(float rotation) {
        pendingRotation += rotation; // 累加旋转角度
        // Without a cached bitmap there is no size to build the matrix from; onDraw builds it once
        // the bitmap exists.
        if(wheelBitmap !=null) {
            updateMatrix(wheelBitmap.getWidth(), wheelBitmap.getHeight());
        }
        postInvalidate();
    }

    @Override
    protected final void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected final void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The wheel is rebuilt on the next draw if the view is attached again.
        if (wheelBitmap != null) {
            wheelBitmap.recycle();
            wheelBitmap = null;
        }
    }

    @Override
    protected final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (wheelBitmap == null) {
            Drawable background = ContextCompat.getDrawable(getContext(), R.drawable.zdailybonus_zhuanpan);
            Bitmap pan = null;
            // Only vector and bitmap drawables are handled; for any other type pan stays null,
            // nothing is drawn and the build is tried again on the next draw.
            if (background instanceof VectorDrawable) {
                VectorDrawable vd = (VectorDrawable) background;
                pan = Bitmap.createBitmap(vd.getIntrinsicWidth(), vd.getIntrinsicHeight(), Bitmap.Config.ARGB_4444);
                Canvas canvas1 = new Canvas(pan);
                vd.setBounds(0, 0, canvas1.getWidth(), canvas1.getHeight());
                vd.draw(canvas1);
            }else if(background instanceof BitmapDrawable){
                BitmapDrawable bd = (BitmapDrawable)background;
                // The copy is made mutable so icons can be painted onto it without touching the
                // resource's own bitmap.
                pan = bd.getBitmap().copy(Bitmap.Config.ARGB_4444, true);
            }
            if (pan != null) {
                final int w = pan.getWidth();
                final int h = pan.getHeight();
                final Canvas canvas1 = new Canvas(pan);
                // The square root of a square is just the positive value, so this is
                // (w/2)/(cot(18°)/2 + 1), 18 degrees being half of one 36-degree slot; for w = 400
                // it gives about 200 / 2.539 ≈ 78.8, an icon size near 70.9 and oX near 160.6.
                final double zOffset = (w / 2.0) / Math.sqrt(Math.pow(1 / Math.tan(Math.PI / 10) / 2 + 1, 2));
                final double iconSize = zOffset * 0.9;

                final float oX = (w / 2.0f) - (float) zOffset / 2;
                final Matrix zMatrix = new Matrix();
                for (int co = 0; co < resourceIds.length; ++co) {
                    int resourceId = resourceIds[co];
                    final Bitmap icon = BitmapFactory.decodeResource(getResources(), resourceId);
                    if (icon != null) {
                        zMatrix.reset();
                        final float scale = (float) iconSize;
                        zMatrix.postScale(scale / icon.getWidth(), scale / icon.getHeight());
                        // Each icon is first placed near the top centre of the wheel, at y = h/8
                        // and w/60 to the right of oX.
                        zMatrix.postTranslate(oX + (w / 60.0f), h / 8.0f);
                        // It is then turned into its slot: index 0 at 54 degrees, index 1 at 90
                        // and so on, so ten ids fill the circle and an eleventh would land on the
                        // first.
                        zMatrix.postRotate(co * 36 + 54, w >> 1, h >> 1);
                        canvas1.drawBitmap(icon, zMatrix, paint);

                        // Each icon is freed once it is painted into the wheel bitmap.
                        icon.recycle();
                    }
                }
                // The matrix needs the new bitmap's size, so it is built here rather than on the
                // next rotation call.
                updateMatrix(w, h);
            }
            wheelBitmap = pan;
        }

        if (wheelBitmap != null) {
            canvas.drawBitmap(wheelBitmap, matrix, paint);
        }
    }
}
