/*
 * Draws a notification count as a rounded badge, or, through the three-argument constructor, an
 * icon bitmap with a count string near its top right. The private constructor sizes the badge from
 * the count and the text paint's metrics, and draw() renders whichever form is set. create()
 * returns null for a zero count, so callers must check the result. The intrinsic width and height
 * are fixed at construction, so layout can use them before bounds are set.
 */
package common.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;

import com.melrabex.chatroulette.plugin.ThemeUtils;

import common.utils.AppUtils;

/**
 * <p>
 * A Drawable that draws a specified `count` number as a badge on top of anything it's used on.
 * `count` specified in the constructor and cannot be dynamically changed.
 * <p>
 * Example:
 * <code>
 * <pre>
 * {@code
 * Drawable badgeDrawable = BadgeDrawable.create(context, number_of_updates);
 * }
 * </pre>
 * </code>
 */
@SuppressWarnings("unused")
public class BadgeDrawable extends Drawable {

	private final int cornerRadius;
	private final Context context;
	private CharSequence text;
	private int width;
	private int height;
	private Paint textPaint;
	private Paint backgroundPaint;

	private BadgeDrawable(Context context, int count) {
		this.context = context;
		textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		textPaint.setColor(ThemeUtils.getMainTabSelectedColor());
		textPaint.setTextAlign(Paint.Align.CENTER);
		backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		backgroundPaint.setColor(ThemeUtils.getBadgeBackgroundColor());

		// A count of -1 or one above 50 becomes an empty dot: 12dp square with a 6dp corner
		// radius, which draws as a circle with no number.
		if(count==-1 || count>50) {
			text = "";
			width = height = AppUtils.dpToPx(context, 12);
			cornerRadius = AppUtils.dpToPx(context, 6);

		}else {

			text = String.valueOf(count);
			textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, context.getResources().getDisplayMetrics()));
			// The width is 13dp of padding plus the measured text width, rounded to the nearest
			// pixel by adding .5 before truncating. For example, text measuring 14.6px at density
			// 2 gives 26 + 15 = 41px.
			width = AppUtils.dpToPx(context, 13) + (int) (textPaint.measureText(text, 0, text.length()) + .5);
			// getFontMetricsInt(null) returns the font's recommended line spacing, and 6dp is
			// added to it for vertical padding.
			int textHeight = textPaint.getFontMetricsInt(null);
			height = AppUtils.dpToPx(context, 6) + textHeight;
			cornerRadius = AppUtils.dpToPx(context, 10);
		}

	}

	/** The count shown over an icon (the photo viewer's like icon); string and icon may change. */
	public String string;
	public int rootId;
	public android.graphics.Bitmap backgroundBitmap;

	public BadgeDrawable(Context context, String count, int iconResId) {
		// Chaining with count 0 takes the numbered branch, so the paints, text size and a text of
		// "0" are all set. When the icon decodes, its bitmap size then replaces that width and
		// height.
		this(context, 0);
		string = count;
		rootId = iconResId;
		backgroundBitmap = android.graphics.BitmapFactory.decodeResource(context.getResources(), iconResId);
		if (backgroundBitmap != null) {
			width = backgroundBitmap.getWidth();
			height = backgroundBitmap.getHeight();
		}
	}

	public static BadgeDrawable create(Context context, int pendingNotifications) {
		if (pendingNotifications == 0) {
			return null;
		}else {
			return new BadgeDrawable(context, pendingNotifications);
		}
	}



	@Override
	public void draw(Canvas canvas) {

		Rect bounds = getBounds();
		// A non-null string selects the icon form; that form draws neither the rounded background
		// nor text.
		if (string != null) {
			// An icon with its count at the top right.
			if (backgroundBitmap != null) {
				canvas.drawBitmap(backgroundBitmap, null, bounds, null);
			}
			// Because the text paint is centre-aligned, the count is centred 6dp left of the right
			// edge, with its baseline 10dp below the top.
			canvas.drawText(string, bounds.right - AppUtils.dpToPx(context, 6), bounds.top + AppUtils.dpToPx(context, 10), textPaint);
			return;
		}

		canvas.drawRoundRect(new RectF(bounds), cornerRadius, cornerRadius, backgroundPaint);
		if (text.length() > 0) {
			// CENTER alignment centres the text horizontally, and the baseline sits 5dp below the
			// vertical centre.
			canvas.drawText(text, 0, text.length(), bounds.centerX(), bounds.centerY() + AppUtils.dpToPx(context, 5), textPaint);
		}


	}

	@Override
	public int getIntrinsicHeight() {
		return height;
	}

	@Override
	public int getIntrinsicWidth() {
		return width;
	}

	@Override
	public int getOpacity() {
		return PixelFormat.TRANSLUCENT;
	}

	/**
	 * Alpha and the colour filter reach only the text paint; the background keeps its theme
	 * colour.
	 */
	@Override
	public void setAlpha(int alpha) {
		textPaint.setAlpha(alpha);
	}

	@Override
	public void setColorFilter(ColorFilter cf) {
		textPaint.setColorFilter(cf);
	}
}
