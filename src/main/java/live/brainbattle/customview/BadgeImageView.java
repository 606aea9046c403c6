/*
 * Draws an image with an optional round badge in its top-left corner, holding short text. The
 * badge stays hidden until showBadge is called, and nothing shown here hides it again. Color and
 * text setters redraw the view at once.
 */
package live.brainbattle.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class BadgeImageView extends AppCompatImageView {
    private float badgeRatio = 0.3f;
    private int badgeColor = Color.RED;
    private int textColor = Color.WHITE;
    private String badgeText = "1";

    private boolean badgeVisible = false;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Rect textBounds = new Rect();

    public BadgeImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BadgeImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public final void setBadgeColor(int color) {
        // Each color change also resets the text to white.
        textColor = Color.WHITE;
        badgeColor = color;
        invalidate();
    }

    @Override
    public final void draw(Canvas canvas) {
        super.draw(canvas);

        if (badgeVisible) {
            paint.setColor(badgeColor);

            // Radius is half of 30% of the smaller side: for a 100x200 view, min(30, 60) / 2 = 15,
            // so the circle sits at (15, 15) and touches the top and left edges.
            float barSize = Math.min(getWidth() * badgeRatio, getHeight() * badgeRatio) / 2;
            canvas.drawCircle(barSize, barSize, barSize, paint);

            paint.setColor(textColor);
            // Text size equals the radius, so longer strings can spill past the circle.
            paint.setTextSize(barSize);
            paint.getTextBounds(badgeText, 0, badgeText.length(), textBounds);
            // Center alignment, set in the constructor, centers the text on x; adding half the
            // text height to the baseline centers it on y.
            canvas.drawText(badgeText, barSize, barSize + textBounds.height() / 2, paint);
        }
    }

    public final void setBadgeText(String count) {
        // Null or empty text keeps the previous text, but the view still redraws.
        if (!TextUtils.isEmpty(count)) {
            badgeText = count;
        }
        invalidate();
    }

    public final void showBadge() {
        badgeVisible = true;
        invalidate();
    }
}
