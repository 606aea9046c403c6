/*
 * A FrameLayout whose layout and measuring pass straight to FrameLayout. dispatchDraw draws the
 * children first and then enters a block synchronized on a private lock object. The paint
 * configured in the constructor is held only in a local variable.
 */
package live.brainbattle.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class CameraPreviewContainer extends FrameLayout {

    private final Object lock = new Object();

    public CameraPreviewContainer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CameraPreviewContainer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        Paint paint = new Paint();
        paint.setColor(Color.GREEN);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(5);
    }

    @Override
    protected final void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // The children are already drawn when the lock is taken, so anything drawn in this block
        // would land on top of them.
        synchronized (lock) {

        }
    }


    @Override
    protected final void onLayout(boolean b, int i, int i1, int i2, int i3) {
        super.onLayout(b, i, i1, i2, i3);
    }

    @Override
    protected final void onMeasure(int i, int i1) {
        super.onMeasure(i, i1);
    }
}
