package common.customview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

/**
 * An avatar picture as a drawable: the bitmap cropped to a circle (round) or to a rounded square,
 * with an optional badge (a drawable resource, -1 for none) at its lower end corner.
 */
public class AvatarView extends Drawable {

    private final Bitmap bitmap;
    private final boolean round;
    private final float cornerRadius;
    private final Drawable badge;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final RectF rect = new RectF();
    private final Matrix matrix = new Matrix();

    public AvatarView(Context context, Bitmap bitmap, boolean round, int badgeRes) {
        this(context, bitmap, round, badgeRes, (int) (4 * context.getResources().getDisplayMetrics().density));
    }

    public AvatarView(Context context, Bitmap bitmap, boolean round, int badgeRes, int cornerPx) {
        this.bitmap = bitmap;
        this.round = round;
        this.cornerRadius = cornerPx;
        this.badge = badgeRes != -1 ? ContextCompat.getDrawable(context, badgeRes) : null;
        if (bitmap != null) {
            paint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        }
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        rect.set(bounds);
        if (bitmap != null && paint.getShader() != null) {
            // centre-crop the picture into the bounds
            final float scale = Math.max(bounds.width() / (float) bitmap.getWidth(),
                    bounds.height() / (float) bitmap.getHeight());
            matrix.setScale(scale, scale);
            matrix.postTranslate(bounds.left + (bounds.width() - bitmap.getWidth() * scale) / 2f,
                    bounds.top + (bounds.height() - bitmap.getHeight() * scale) / 2f);
            paint.getShader().setLocalMatrix(matrix);
        }
        if (badge != null) {
            final int size = Math.min(bounds.width(), bounds.height()) / 3;
            badge.setBounds(bounds.right - size, bounds.bottom - size, bounds.right, bounds.bottom);
        }
    }

    @Override
    public void draw(Canvas canvas) {
        if (bitmap == null || bitmap.isRecycled()) {
            return;
        }
        if (round) {
            canvas.drawCircle(rect.centerX(), rect.centerY(), Math.min(rect.width(), rect.height()) / 2f, paint);
        } else {
            canvas.drawRoundRect(rect, cornerRadius, cornerRadius, paint);
        }
        if (badge != null) {
            badge.draw(canvas);
        }
    }

    /** Frees the picture; the drawable shows nothing afterwards. */
    public void recycle() {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

    @Override
    public int getIntrinsicWidth() {
        return bitmap == null ? -1 : bitmap.getWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        return bitmap == null ? -1 : bitmap.getHeight();
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
