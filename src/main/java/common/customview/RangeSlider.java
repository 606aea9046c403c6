package common.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

/**
 * A horizontal slider with two thumbs that pick a whole-number range between a fixed minimum and
 * maximum; the listener hears the range when a drag ends.
 */
public class RangeSlider extends View {

    /** Told the chosen range (Integer values) when the user lets go of a thumb. */
    public interface OnRangeChangeListener {
        void onRangeChanged(RangeSlider rangeSlider, Object minValue, Object maxValue);
    }

    private final int absMin;
    private final int absMax;
    private int selMin;
    private int selMax;
    private final Paint line = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint thumb = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float radius;
    private int dragging; // 0 none, 1 min thumb, 2 max thumb
    private OnRangeChangeListener listener;

    public RangeSlider(int min, int max, Context context) {
        super(context);
        absMin = min;
        absMax = max;
        selMin = min;
        selMax = max;
        radius = 10 * context.getResources().getDisplayMetrics().density;
        line.setStrokeWidth(radius / 3);
        setTintColor(0xff5bc0ba);
        setMinimumHeight((int) (radius * 4));
    }

    public void setOnRangeChangeListener(OnRangeChangeListener l) {
        listener = l;
    }

    public void setTintColor(int color) {
        thumb.setColor(color | 0xff000000);
        line.setColor(color | 0xff000000);
        invalidate();
    }

    public int getAbsoluteMinValue() {
        return absMin;
    }

    public int getAbsoluteMaxValue() {
        return absMax;
    }

    public int getSelectedMinValue() {
        return selMin;
    }

    public int getSelectedMaxValue() {
        return selMax;
    }

    public void setSelectedMinValue(int v) {
        selMin = Math.max(absMin, Math.min(v, selMax));
        invalidate();
    }

    public void setSelectedMaxValue(int v) {
        selMax = Math.min(absMax, Math.max(v, selMin));
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), (int) (radius * 4));
    }

    private float xOf(int value) {
        final float w = getWidth() - 2 * radius;
        return radius + w * (value - absMin) / (float) (absMax - absMin);
    }

    private int valueAt(float x) {
        final float w = getWidth() - 2 * radius;
        final float f = Math.max(0f, Math.min(1f, (x - radius) / w));
        return absMin + Math.round(f * (absMax - absMin));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        final float cy = getHeight() / 2f;
        final int color = line.getColor();
        line.setColor(Color.LTGRAY);
        canvas.drawLine(radius, cy, getWidth() - radius, cy, line);
        line.setColor(color);
        canvas.drawLine(xOf(selMin), cy, xOf(selMax), cy, line);
        canvas.drawCircle(xOf(selMin), cy, radius, thumb);
        canvas.drawCircle(xOf(selMax), cy, radius, thumb);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        final int v = valueAt(e.getX());
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // the nearer thumb moves; on a tie the one on the side of the touch
                final float dMin = Math.abs(e.getX() - xOf(selMin));
                final float dMax = Math.abs(e.getX() - xOf(selMax));
                dragging = dMin < dMax || (dMin == dMax && v < selMin) ? 1 : 2;
                getParent().requestDisallowInterceptTouchEvent(true);
                // fall through: the thumb jumps to the touch
            case MotionEvent.ACTION_MOVE:
                if (dragging == 1) {
                    setSelectedMinValue(v);
                } else if (dragging == 2) {
                    setSelectedMaxValue(v);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging != 0) {
                    dragging = 0;
                    if (listener != null) {
                        listener.onRangeChanged(this, selMin, selMax);
                    }
                }
                return true;
            default:
                return super.onTouchEvent(e);
        }
    }
}
