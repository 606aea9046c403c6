package common.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * A short white text (a video's length) with a dark shadow, drawn at the lower end corner of the
 * bounds; gravity 0 puts it at the lower right.
 */
public class TextLabelDrawable extends Drawable {
    private final String text;
    private final int gravity;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float padding;

    public TextLabelDrawable(Context context, String text, int gravity) {
        this.text = text;
        this.gravity = gravity;
        final float density = context.getResources().getDisplayMetrics().density;
        padding = 4 * density;
        paint.setColor(Color.WHITE);
        paint.setTextSize(12 * density);
        paint.setShadowLayer(2 * density, 0, 0, 0xcc000000);
    }

    @Override
    public void draw(Canvas canvas) {
        final Rect b = getBounds();
        final float w = paint.measureText(text);
        final float x = gravity == 0 ? b.right - w - padding : b.left + padding;
        canvas.drawText(text, x, b.bottom - padding - paint.descent(), paint);
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
