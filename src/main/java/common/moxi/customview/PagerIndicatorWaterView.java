/*
 * Draws a row of page dots, the current one larger and more opaque, and while paging draws the two
 * dots involved as liquid blobs that flow from one to the other. setPageCount sets the number of
 * dots and re-measures; setScrollPosition, fed a pager's position and offset, clamps them into
 * currentPage and pageOffset and redraws. Each dot sits in a cell of width spacing plus two
 * minRadius, which onMeasure uses for the width and onDraw for the centres. drawBlob builds each
 * blob as two circles joined by curved outlines.
 */
package common.moxi.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

public class PagerIndicatorWaterView extends View {

    /**
     * Converted from dp: dot radii 4 and 3, spacing 10 between dots, padding 2 above and below.
     */
    private final float minRadius, maxRadius, spacing, padding;
    /**
     * Scratch objects reset and refilled by every drawBlob call.
     */
    private final Path path;
    private final PointF leftAnchor, rightAnchor;
    private final Paint paint;
    /**
     * currentPage is the page left of the scroll position; pageOffset is the fraction towards the
     * next page, 0 when at rest.
     */
    private int pageCount = 0, currentPage = 0;
    private float pageOffset = 0;

    public PagerIndicatorWaterView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PagerIndicatorWaterView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        maxRadius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4.0f, context.getResources().getDisplayMetrics());
        minRadius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3.0f, context.getResources().getDisplayMetrics());
        spacing = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10.0f, context.getResources().getDisplayMetrics());
        padding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2.0f, context.getResources().getDisplayMetrics());
        path = new Path();
        leftAnchor = new PointF();
        rightAnchor = new PointF();


        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(0xFF000000);
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(0);
    }

    /**
     * Adds both circles and, when both radii are nonzero, a neck between them: px splits the gap
     * in the ratio r1:r2, and mx = r1²/px and nx are where the tangent lines from that split point
     * touch each circle, projected onto the centre line. The heights are real numbers only while
     * the split point lies outside both circles.
     */
    private void drawBlob(Canvas canvas, float x1, float x2, int cy, float r1, float r2, Paint paint) {
        Path path = this.path;
        path.reset();
        if (r1 != 0) path.addCircle(x1, cy, r1, Path.Direction.CW);
        if (r2 != 0) path.addCircle(x2, cy, r2, Path.Direction.CW);
        if (r1 != 0 && r2 != 0) {
            float dis = x2 - x1;
            float px = r1 * dis / (r1 + r2);
            float mx = r1 * r1 / px;
            float py = (float) Math.sqrt((r1 * r1 - mx * mx));
            PointF leftPoint = leftAnchor;
            leftPoint.set(x1 + mx, cy - py);
            float nx = r2 * r2 / (dis - px);
            float ny = (float) Math.sqrt((r2 * r2 - nx * nx));
            PointF rightPoint = rightAnchor;
            rightPoint.set(x2 - nx, cy - ny);

            // The upper and lower outlines bend towards the same control point on the centre line
            float controlX = x1 + px;
            path.moveTo(leftPoint.x, leftPoint.y);
            path.quadTo(controlX, cy, rightPoint.x, rightPoint.y);
            // The lower outline mirrors the upper one across cy (2·cy − y).
            path.lineTo(rightPoint.x, cy - rightPoint.y + cy);
            path.quadTo(controlX, cy, leftPoint.x, cy - leftPoint.y + cy);
            path.close();
        }

        canvas.drawPath(path, paint);
    }

    /**
     * Example: position 1 with offset 0.3 gives currentPage 1 and pageOffset 0.3; below 0 clamps
     * to the first page at rest, past the last page to the last page at rest. With no pages, max
     * is -1, so currentPage becomes -1.
     */
    public final void setScrollPosition(float positionOffset, int position) {
        float scrollPosition = position + positionOffset;
        if (scrollPosition < 0) {
            currentPage = 0;
            pageOffset = 0;
        } else {
            int max = pageCount - 1;
            if (scrollPosition > max) {
                currentPage = max;
                pageOffset = 0;
            } else {
                currentPage = (int) Math.round(Math.floor(scrollPosition));
                pageOffset = scrollPosition - currentPage;
            }
        }

        invalidate();
    }

    public final void setPageCount(int count) {
        // Zero or negative counts are ignored; requestLayout is needed because the width depends
        // on the count.
        if (count <= 0) return;
        this.pageCount = count;
        requestLayout();
    }

    @Override
    protected final void onDraw(Canvas canvas) {

        final int cy = getMeasuredHeight() / 2;
        float x_unit;
        final float position = pageOffset;
        final boolean moving = position != 0;


        // Since pageOffset stays in [0, 1), this is currentPage; it and the next index are the
        // dots drawn as blobs while moving.
        int lastScrollPattern = (int) Math.round(Math.floor((currentPage + position)));
        int nextScrollPattern = lastScrollPattern + 1;
        float leftCx;
        float rightCx;
        float blobCx;

        float localRadius;
        float radius1;
        float radius2;
        float t;
        int alpha;

        final float maxRadius = this.maxRadius, minRadius = this.minRadius;
        x_unit = spacing / 2 + minRadius;


        for (int i = 0; i < pageCount; ++i) {
            Paint paint = this.paint;
            localRadius = maxRadius;

            // Plain dots: the current one at maxRadius with alpha 168, the others at minRadius
            // with alpha 99. While moving, the next dot has no plain circle of its own; the second
            // blob drawn on the current dot's turn covers it.
            if (!moving
                    || !(i == lastScrollPattern || i == nextScrollPattern)) {
                boolean b = i == currentPage;
                alpha = b ? (127 + 41) : (56 + 43);
                if (!b) localRadius = minRadius;
                paint.setAlpha(alpha);
                canvas.drawCircle((2 * i + 1) * x_unit, cy, localRadius, paint);

            } else {
                //lastScrollPattern
                if (i == lastScrollPattern) {
                    leftCx = (2 * i + 1) * x_unit;
                    rightCx = (2 * i + 3) * x_unit;
                    t = position;
                    // The outgoing dot's alpha falls from 168 to 99 as t goes from 0 to 1 (69 is
                    // their difference).
                    alpha = (127 + 41) - (int) (69 * t);

                    // First half: a piece of radius t·maxRadius travels from the left dot's edge
                    // to rightCx (reached at t = 0.5, since rightCx − leftCx is spacing +
                    // 2·minRadius) while the left circle shrinks by the same amount; e.g. t = 0.25
                    // with maxRadius 4 gives 1 and 3. Second half: the left circle regrows at
                    // t·minRadius and the piece shrinks back towards it.
                    if (t < 0.5f) {
                        radius2 = t * localRadius;
                        radius1 = localRadius - radius2;
                        blobCx = leftCx + localRadius
                                + (spacing + 2 * minRadius - localRadius) * (t * 2);
                    } else {
                        radius1 = t * minRadius;
                        radius2 = minRadius - radius1;
                        blobCx = rightCx - (spacing + minRadius) * (t * 2 - 1);
                    }
                    paint.setAlpha(alpha);
                    drawBlob(canvas, leftCx, blobCx, cy, radius1, radius2, paint);

                    t = position;
                    // The incoming dot mirrors this: alpha rises from 99 to 168, a small piece
                    // runs from its left edge back to leftCx by t = 0.5, then grows to maxRadius
                    // while moving back to end at rightCx − maxRadius.
                    alpha = 56 + 43 + (int) (69 * t);
                    if (t < 0.5f) {
                        blobCx = rightCx - minRadius - (spacing + minRadius) * (t * 2);
                        radius1 = t * minRadius;
                        radius2 = minRadius - radius1;
                    } else {
                        radius2 = t * localRadius;
                        radius1 = localRadius - radius2;
                        blobCx = leftCx + (spacing + 2 * minRadius - localRadius) * (t * 2 - 1);
                    }
                    paint.setAlpha(alpha);
                    drawBlob(canvas, blobCx, rightCx, cy, radius1, radius2, paint);
                }

            }
        }
    }

    @Override
    protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Size comes from the dot count alone, replacing what super computed. Example at density
        // 1: 5 pages give 5·16 = 80 px wide and (4 + 2)·2 = 12 px high.
        setMeasuredDimension((int) (pageCount * (spacing + 2 * minRadius)), (int) ((Math.max(maxRadius, minRadius) + padding) * 2));
    }
}
