/*
 * A drawable that paints its superclass shape and then one line of centered text, offset
 * horizontally so it stays inside its anchor view's visible window frame. create reads styled
 * attributes into the text, text appearance, colors, padding, minimum sizes and arrow offset, then
 * recycles them. attachToView records the anchor's screen x and visible frame and keeps them
 * current through a layout listener. getArrowOffsetX turns that state into a horizontal shift, and
 * createEdgeShape clamps the opposite shift for the shape. setRevealProgress drives scale and text
 * alpha, and draw applies the scale, the shift and the text.
 */
package ui.tooltip;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.AttrRes;
import androidx.annotation.FloatRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StyleRes;

import b.e.b.b.f.c_2;
import b.e.b.b.i.f;
import b.e.b.b.i.g;
import b.e.b.b.i.h;
import b.e.b.b.i.j;
import b.e.b.b.i.m;

import com.google.android.material.internal.k;
import com.velbetro.sayhi.R;

public class TooltipDrawable extends h implements com.google.android.material.internal.h.b_2 {
    private final Context context;
    private final Paint.FontMetrics fontMetrics = new Paint.FontMetrics();
    private final com.google.android.material.internal.h textHelper = new com.google.android.material.internal.h(this);

    /**
     * Re-captures the anchor's position and visible frame on every layout of the anchor, so the
     * offset follows the anchor after attachToView.
     */
    private final View.OnLayoutChangeListener layoutChangeListener =
            (view, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) ->
                    captureAnchor(TooltipDrawable.this, view);

    /**
     * Stays empty, and anchorX stays 0, until attachToView or a layout callback fills them in.
     */
    private final Rect visibleFrame = new Rect();

    private float scaleX = 1.0f;
    private float scaleY = 1.0f;
    /**
     * Starts at the vertical center. setRevealProgress switches it to 1.2, which puts the scale
     * pivot below the bottom edge.
     */
    private float pivotRatioY = 0.5f;
    private float textAlpha = 1.0f;

    @Nullable
    private CharSequence text;
    private int arrowSize;
    private int horizontalPadding;
    private int minWidth;
    private int minHeight;
    private int arrowOffset;
    private int anchorX;

    private TooltipDrawable(Context context, AttributeSet attrs,
                            @AttrRes int defStyleAttr, @StyleRes int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.context = context;
        textHelper.d().density = context.getResources().getDisplayMetrics().density;
        // Center alignment is required because draw passes bounds.centerX() as the text x.
        textHelper.d().setTextAlign(Paint.Align.CENTER);
    }

    static void captureAnchor(TooltipDrawable tooltip, View view) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        tooltip.anchorX = location[0];
        view.getWindowVisibleDisplayFrame(tooltip.visibleFrame);
    }

    /**
     * Returns the negative amount by which the frame's right side is exceeded, or the positive
     * amount for the left side, and 0 otherwise. For example, frame right 1080, bounds right 1000,
     * anchorX 200 and arrowOffset 0 give -120.
     */
    private float getArrowOffsetX() {
        if (visibleFrame.right - getBounds().right - anchorX - arrowOffset < 0) {
            return visibleFrame.right - getBounds().right - anchorX - arrowOffset;
        } else if (visibleFrame.left - getBounds().left - anchorX + arrowOffset > 0) {
            return visibleFrame.left - getBounds().left - anchorX + arrowOffset;
        }
        return 0.0f;
    }

    public static TooltipDrawable create(Context context, AttributeSet lPAttrs,
                                         @AttrRes int lPBarrierDefStyle,
                                         @StyleRes int lPBarrierDefStyleRes) {
        TooltipDrawable tooltip = new TooltipDrawable(context, lPAttrs, lPBarrierDefStyle, lPBarrierDefStyleRes);
        final TypedArray attributes = k.f(tooltip.context, lPAttrs, b.e.b.b.a_2.Y, lPBarrierDefStyle, lPBarrierDefStyleRes);
        tooltip.arrowSize = tooltip.context.getResources().getDimensionPixelSize(R.dimen.mtrl_tooltip_arrowSize);
        m.b_2 shapeBuilder = new m.b_2(tooltip.w());
        shapeBuilder.r(tooltip.createEdgeShape());

        // Built while the bounds may still be empty; onBoundsChange rebuilds the shape once real
        // bounds are set.
        tooltip.i(shapeBuilder.m());

        CharSequence text = attributes.getText(5);
        // Same change-only update as setText.
        if (!TextUtils.equals(tooltip.text, text)) {
            tooltip.text = text;
            tooltip.textHelper.g(true);
            tooltip.invalidateSelf();
        }

        final c_2 textAppearance = b.e.b.b.f.b_2.e(tooltip.context, attributes, 0);
        tooltip.textHelper.f(textAppearance, tooltip.context);

        final int pPrimaryTextColor = b.e.b.b.b.b_2.t(tooltip.context, R.attr.colorOnBackground,
                TooltipDrawable.class.getCanonicalName());
        final int colorBackgroundInt = a.g.b.a_2.c(b.e.b.b.b.b_2.t(tooltip.context, android.R.attr.colorBackground,
                TooltipDrawable.class.getCanonicalName()), 229);
        final int alphaPrimaryTextColor = a.g.b.a_2.a(a.g.b.a_2.c(pPrimaryTextColor, 153), colorBackgroundInt);

        tooltip.H(ColorStateList.valueOf(attributes.getColor(6, alphaPrimaryTextColor)));
        tooltip.S(ColorStateList.valueOf(b.e.b.b.b.b_2.t(tooltip.context, R.attr.colorSurface,
                TooltipDrawable.class.getCanonicalName())));

        tooltip.horizontalPadding = attributes.getDimensionPixelSize(1, 0);
        tooltip.minWidth = attributes.getDimensionPixelSize(3, 0);
        tooltip.minHeight = attributes.getDimensionPixelSize(4, 0);
        tooltip.arrowOffset = attributes.getDimensionPixelSize(2, 0);
        // Recycled only after the last attribute read; any read added later must come before this
        // line.
        attributes.recycle();
        return tooltip;
    }
    private f createEdgeShape() {
        final float currentOffset = -getArrowOffsetX();
        // The shift is clamped to half of the width left after the arrow's diagonal. Width 200
        // with arrowSize 10 gives (200 - 14.14) / 2 ≈ 92.93, so an offset of 120 becomes 92.93.
        final float hypotenuse = (float) (getBounds().width() - (Math.sqrt(2.0) * arrowSize)) / 2.0f;
        final float actualOffset = Math.min(Math.max(currentOffset, -hypotenuse), hypotenuse);

        return new j(new g(arrowSize), actualOffset);
    }

    @Override
    public void a() {
        invalidateSelf();
    }

    public void removeFromView(@Nullable View anchorView) {
        if (anchorView == null) {
            return;
        }
        anchorView.removeOnLayoutChangeListener(layoutChangeListener);
    }

    /**
     * Takes the first snapshot immediately, so offsets are valid before any layout pass, then
     * registers the listener that removeFromView unregisters.
     */
    public void attachToView(@Nullable View anchorView) {
        if (anchorView == null) {
            return;
        }
        int[] location = new int[2];
        anchorView.getLocationOnScreen(location);
        anchorX = location[0];
        anchorView.getWindowVisibleDisplayFrame(visibleFrame);
        anchorView.addOnLayoutChangeListener(layoutChangeListener);
    }

    /**
     * Scale follows the progress directly. Text stays invisible below 0.19, and above that the
     * fraction (p - 0.19) / 0.81 is passed on; p = 0.595 gives 0.5. Values above 1 keep alpha at
     * 1.
     */
    public void setRevealProgress(@FloatRange(from = 0.0f, to = 1.0f) float revealProgress) {
        pivotRatioY = 1.2f;
        scaleX = revealProgress;
        scaleY = revealProgress;
        float alpha = 1.0f;
        if (revealProgress < 0.19f) {
            alpha = 0.0f;
        } else if (!(revealProgress > 1.0f)) {
            // Text fades in over the rest of the reveal.
            alpha = b.e.b.b.b.a_2.a(0.0f, 1.0f, (revealProgress - 0.19f) / 0.81f);
        }
        textAlpha = alpha;
        invalidateSelf();
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        canvas.save();

        // Draw tooltip with delta of arrow offset.
        float deltaX = getArrowOffsetX();
        // Lifts the drawing by the diagonal's excess over arrowSize: arrowSize 10 gives about
        // -4.14.
        float deltaY = -(float) ((Math.sqrt(2.0) * arrowSize) - arrowSize);
        canvas.scale(scaleX, scaleY, getBounds().left + (0.5f * getBounds().width()),
                getBounds().top + (pivotRatioY * getBounds().height()));

        canvas.translate(deltaX, deltaY);
        super.draw(canvas);
        // Drawing text.
        if (text != null) {
            Rect bounds = getBounds();
            float centerY = bounds.centerY();
            textHelper.d().getFontMetrics(fontMetrics);
            // Centers the glyphs vertically. With ascent -30 and descent 8, the baseline is
            // centerY + 11.
            int baseline = (int) (centerY - (fontMetrics.descent + fontMetrics.ascent) / 2);
            if (textHelper.c() != null) {
                textHelper.d().drawableState = getState();
                textHelper.h(context);
                // Drawable state and text alpha are applied only inside this branch.
                textHelper.d().setAlpha((int) (255 * textAlpha));
            }
            canvas.drawText(text, 0, text.length(), bounds.centerX(), baseline, textHelper.d());
        }
        canvas.restore();
    }

    public void setText(@Nullable CharSequence text) {
        // Unchanged text skips the re-measure flag and the redraw.
        if (!TextUtils.equals(this.text, text)) {
            this.text = text;
            textHelper.g(true);
            invalidateSelf();
        }
    }

    @Override
    public int getIntrinsicHeight() {
        return (int) Math.max(textHelper.d().getTextSize(), (float) minHeight);
    }

    @Override
    public int getIntrinsicWidth() {
        float textWidth = text == null ? 0.0f : textHelper.e(text.toString());
        // Padding is added on both sides. Padding 16 with text width 100 gives 132, which wins
        // over a minWidth of 120.
        int intrinsicWidth = (int) (Math.max(2 * horizontalPadding + textWidth, minWidth));
        return intrinsicWidth;
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        // The shape is rebuilt because createEdgeShape depends on the bounds width and on the
        // bounds used in getArrowOffsetX.
        super.onBoundsChange(bounds);
        m.b_2 shapeBuilder = new m.b_2(w());
        shapeBuilder.r(createEdgeShape());
        i(shapeBuilder.m());
    }


    @Override
    public boolean onStateChange(int[] state) {
        return super.onStateChange(state);
    }
}
