/*
 * Draws a row of page dots in which the selected dot is larger and darker. During a swipe, the
 * current and next dots become two blob shapes that stretch and pass size between them.
 * setPageCount sets the number of dots and requests a new measure. setScroll clamps the pager
 * position plus offset, stores it as an integer page and a fraction, and redraws. onDraw gives
 * each dot a slot 2 * normalRadius + spacing wide, matching onMeasure, and draws the moving shapes
 * with drawWaterDrop.
 */
package common.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

public class PagerIndicatorWaterView extends View {

    private final float selectedRadius;
    private final float normalRadius;
    private final float spacing;
    private final float padding;
    private int pageCount = 0;
    private int currentPage = 0;
    private float pageOffset = 0;
    private final Path waterPath;
    private final PointF leftPoint;
    private final PointF rightPoint;
    private final Paint paint;

    public PagerIndicatorWaterView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PagerIndicatorWaterView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.selectedRadius = dpToPx(context, 4);
        this.normalRadius = dpToPx(context, 3);
        this.spacing = dpToPx(context, 10);
        this.padding = dpToPx(context, 2);
        this.waterPath = new Path();
        this.leftPoint = new PointF();
        this.rightPoint = new PointF();
        this.paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(0xff000000);
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(0F);
    }

    /**
     * Builds one path from two circles and, when both radii are nonzero, a neck joining them. x
     * splits the center distance in proportion to the radii. Seen from that split point, each
     * tangent point lies r²/x along the axis and sqrt(r² - (r²/x)²) above it. Quadratic curves
     * through the split point form the top of the neck, mirrored below the center line through 2y
     * - p.y. The roots are real only when the centers are farther apart than the sum of the radii,
     * and a zero radius draws just the other circle.
     */
    private void drawWaterDrop(Canvas canvas, float leftX, float rightX, int y, float leftRadius,
                               float rightRadius, Paint paint) {
        waterPath.reset();
        if (0 != leftRadius) {
            waterPath.addCircle(leftX, y, leftRadius, Path.Direction.CW);
        }
        if (0 != rightRadius) {
            waterPath.addCircle(rightX, y, rightRadius, Path.Direction.CW);
        }
        if ((0 != leftRadius) && (0 != rightRadius)) {
            float length = rightX - leftX;
            float x = leftRadius * length / (leftRadius + rightRadius);
            float dLX = leftRadius * leftRadius / x;
            leftPoint.x = leftX + dLX;
            leftPoint.y = y - (float) Math.sqrt(leftRadius * leftRadius - dLX * dLX);

            float dRX = rightRadius * rightRadius / (length - x);
            rightPoint.x = rightX - dRX;
            rightPoint.y = y - (float) Math.sqrt(rightRadius * rightRadius - dRX * dRX);

            waterPath.moveTo(leftPoint.x, leftPoint.y);
            waterPath.quadTo(leftX + x, y, rightPoint.x, rightPoint.y);
            waterPath.lineTo(rightPoint.x, y - rightPoint.y + y);
            waterPath.quadTo(leftX + x, y, leftPoint.x, y - leftPoint.y + y);
            waterPath.close();
        }
        canvas.drawPath(waterPath, paint);
    }

    private static float dpToPx(Context context, float dpValue) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue,
                context.getResources().getDisplayMetrics());
    }

    public void setScroll(int currentPage, float pageOffset) {
        // Example: page 2 with offset 0.3 stores page 2 and fraction 0.3. Page 2 with offset -0.3
        // gives 1.7, so page 1 and fraction 0.7. The sum is clamped to 0..pageCount-1.
        float dCurrentPage = currentPage + pageOffset;
        if (dCurrentPage < 0.0F) {
            dCurrentPage = 0.0F;
        } else if (dCurrentPage > pageCount - 1) {
            dCurrentPage = pageCount - 1;
        }
        this.currentPage = Math.round((float) Math.floor(dCurrentPage));
        this.pageOffset = dCurrentPage - this.currentPage;
        invalidate();
    }

    public void setPageCount(int pageCount) {
        // Non-positive counts are ignored and the previous count stays.
        if (pageCount <= 0) return;
        this.pageCount = pageCount;
        requestLayout();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int y = getMeasuredHeight() / 2;
        boolean animating = 0 != pageOffset;
        // setScroll leaves pageOffset in [0, 1), so this equals currentPage.
        int currPageBase = Math.round((int) Math.floor(currentPage + pageOffset));
        int nextPageBase = currPageBase + 1;
        // Dot i is centered at (2i+1)*x, one 2x slot per page. Example: a 3 px radius and 10 px
        // spacing give x = 8 and centers at 8, 24 and 40.
        float x = spacing / 2 + normalRadius;

        for (int i = 0; i < pageCount; ++i) {
            int alpha = 127;
            // The next dot's own iteration draws nothing, because both shapes are drawn from the
            // current dot's iteration.
            if (animating && (i == currPageBase || i == nextPageBase)) {
                // both dots of the transition are drawn together as two drops
                if (i == currPageBase) {
                    float currX = (i * 2 + 1) * x;
                    float nextX = (i * 2 + 3) * x;
                    float svRadius, evRadius, evX, svX;

                    // drop leaving the current dot
                    int leavingAlpha = 127 - (int) (pageOffset * 64F);
                    // In the first half, the radii sum to selectedRadius and the moving circle
                    // travels from currX + selectedRadius to reach nextX at 0.5. In the second
                    // half, the radii sum to normalRadius. Example: selectedRadius 4, normalRadius
                    // 3, spacing 10, currX 8 and offset 0.25 give radii 3 and 1 with evX = 0.5 *
                    // 12 + 12 = 18.
                    if (pageOffset < 0.5F) {
                        float svLength = normalRadius * 2 + spacing;
                        evRadius = pageOffset * selectedRadius;
                        svRadius = selectedRadius - evRadius;
                        evX = pageOffset * 2 * (svLength - selectedRadius) + (currX + selectedRadius);
                    } else {
                        svRadius = pageOffset * normalRadius;
                        evRadius = normalRadius - svRadius;
                        evX = nextX - (pageOffset * 2 - 1) * (spacing + normalRadius);
                    }
                    paint.setAlpha(leavingAlpha);
                    drawWaterDrop(canvas, currX, evX, y, svRadius, evRadius, paint);

                    // drop reaching the next dot
                    int reachingAlpha = (int) (pageOffset * 64F) + 63;
                    // Example with the same sizes, nextX 24 and offset 0.25: svX = 24 - 3 - 0.5 *
                    // 13 = 14.5, with radii 0.75 and 2.25.
                    if (pageOffset < 0.5F) {
                        svX = nextX - normalRadius - pageOffset * 2 * (spacing + normalRadius);
                        svRadius = pageOffset * normalRadius;
                        evRadius = normalRadius - svRadius;
                    } else {
                        float evLength = normalRadius * 2 + spacing;
                        evRadius = pageOffset * selectedRadius;
                        svRadius = selectedRadius - evRadius;
                        svX = (pageOffset * 2 - 1) * (evLength - selectedRadius) + currX;
                    }
                    paint.setAlpha(reachingAlpha);
                    drawWaterDrop(canvas, svX, nextX, y, svRadius, evRadius, paint);
                }
            } else {
                boolean selected = i == currentPage;
                float cx = (i * 2 + 1) * x;
                float cy = y;
                float cr = normalRadius;
                if (selected) {
                    cr = selectedRadius;
                } else {
                    // Unselected dots use alpha 63 at normalRadius, while the selected dot uses
                    // 127 at selectedRadius.
                    alpha = 63;
                }
                paint.setAlpha(alpha);
                canvas.drawCircle(cx, cy, cr, paint);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Overrides the size from super regardless of the specs. Example at density 1: 16 px of
        // width per page and a height of (4 + 2) * 2 = 12.
        float width = (normalRadius * 2 + spacing) * pageCount;
        float height = (Math.max(selectedRadius, normalRadius) + padding) * 2;
        setMeasuredDimension((int) width, (int) height);
    }
}
