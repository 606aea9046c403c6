package com.velbetro.sayhi.crop;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;

import common.customview.ImageViewTouchBase;

import java.util.ArrayList;

/**
 * The crop screen's picture, fitted to the view, with its crop rectangles drawn over it: a touch
 * inside a rectangle moves it, a touch at its lower right corner resizes it.
 */
public class CropImageView extends ImageViewTouchBase {

    final ArrayList<CropHighlightView> highlightViews = new ArrayList<>();
    private CropHighlightView motionView;
    private int motionEdge;
    private float lastX;
    private float lastY;

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    void setImageBitmapResetBase(CropBitmap bitmap, boolean reset) {
        setImageState(bitmap, reset);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (CropHighlightView hv : highlightViews) {
            hv.draw(canvas);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        final float x = event.getX();
        final float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                for (CropHighlightView hv : highlightViews) {
                    final int edge = hv.hit(x, y);
                    if (edge != CropHighlightView.NONE) {
                        motionView = hv;
                        motionEdge = edge;
                        lastX = x;
                        lastY = y;
                        // the touched rectangle becomes the one that is saved
                        for (CropHighlightView other : highlightViews) {
                            other.focused = other == hv;
                        }
                        if (getContext() instanceof CropImageActivity) {
                            ((CropImageActivity) getContext()).highlightView = hv;
                        }
                        invalidate();
                        break;
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (motionView != null) {
                    motionView.handleMotion(motionEdge, x - lastX, y - lastY);
                    lastX = x;
                    lastY = y;
                    invalidate();
                }
                break;
            default:
                motionView = null;
                break;
        }
        return true;
    }
}
