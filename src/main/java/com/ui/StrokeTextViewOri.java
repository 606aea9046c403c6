/*
 * A game-font text view that creates a second OutTextView from the same attributes and keeps it in
 * step with itself. Text, text size, gravity, layout direction and layout params are forwarded to
 * that view. onMeasure syncs its text and measures it with the same specs, and onLayout gives it
 * the same bounds. Drawing and touch handling are left to TextView unchanged.
 */
package com.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

public class StrokeTextViewOri extends AppCompatTextView {
    private Context context;

    protected OutTextView outlineView = null;
    private PorterDuffColorFilter pressedFilter = new PorterDuffColorFilter(Color.parseColor("#b2b2b2"), PorterDuff.Mode.MULTIPLY);
    private Rect rect = new Rect();
    public StrokeTextViewOri(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    @Override
    protected final void onDraw(Canvas canvas) {
        super.onDraw(canvas);

    }

    @Override
    protected final void onLayout(boolean z, int i, int i2, int i3, int i4) {
        super.onLayout(z, i, i2, i3, i4);
        // The companion view takes this view's parent-relative bounds, so both lay out text in the
        // same box.
        this.outlineView.layout(i, i2, i3, i4);
    }

    @Override
    protected final void onMeasure(int i, int i2) {
        // Text is compared after this view's own measure and copied only when it differs, e.g.
        // text set before the companion existed; postInvalidate then requests a fresh draw. The
        // companion is measured with the same specs.
        super.onMeasure(i, i2);
        TextView textView = this.outlineView;
        CharSequence text = textView.getText();
        if (text == null || !text.equals(getText())) {
            textView.setText(getText());
            postInvalidate();
        }
        textView.measure(i, i2);
    }

    @Override
    public final boolean onTouchEvent(MotionEvent motionEvent) {
        return super.onTouchEvent(motionEvent);
    }

    @Override
    public final void setClickable(boolean z) {
        // When the view is made clickable, the pressed state is cleared and a redraw is queued.
        super.setClickable(z);
        if (z) {
            setPressed(false);
            postInvalidate();
        }
    }

    @Override
    public final void setGravity(int i) {
        super.setGravity(i);
        TextView textView = this.outlineView;
        // Gravity is forwarded so the companion aligns its text the same way.
        if (textView != null) {
            textView.setGravity(i);
        }
    }

    @Override
    public final void setLayoutDirection(int i) {
        super.setLayoutDirection(i);
        View view = this.outlineView;
        if (view != null) {
            view.setLayoutDirection(i);
        }
    }

    @Override
    public final void setLayoutParams(ViewGroup.LayoutParams layoutParams) {
        super.setLayoutParams(layoutParams);

        View view = this.outlineView;
        // The same LayoutParams instance is shared with the companion, and its layout direction is
        // reset to match this view.
        view.setLayoutParams(layoutParams);
        view.setLayoutDirection(getLayoutDirection());
    }

    @Override
    public final void setText(CharSequence charSequence, BufferType bufferType) {
        // Every text change is mirrored. The null check covers calls from TextView's constructor,
        // which sets the initial text before the companion is assigned.
        super.setText(charSequence, bufferType);
        TextView textView = this.outlineView;
        if (textView != null) {
            textView.setText(charSequence, bufferType);
        }
    }

    @Override
    public final void setTextSize(float f) {
        super.setTextSize(f);
        TextView textView = this.outlineView;
        if (textView != null) {
            textView.setTextSize(f);
        }
    }

    @SuppressLint({"RestrictedApi"})
    public StrokeTextViewOri(Context context, AttributeSet attributeSet, int i) {
        super(context, attributeSet, i);
        this.context = context;

        // Built with the same attributes and style, so its text and text size start as in XML. It
        // then gets the same font, no font padding, matching directions and ellipsize, no
        // background and this view's relative padding.
        this.outlineView = new OutTextView(context, attributeSet, i);
        Typeface createFromAsset = Typeface.createFromAsset(context.getAssets(), "game.ttf");
        setTypeface(createFromAsset);
        this.outlineView.setTypeface(createFromAsset);
        this.outlineView.setIncludeFontPadding(false);
        this.outlineView.setLayoutDirection(getLayoutDirection());
        this.outlineView.setEllipsize(getEllipsize());
        this.outlineView.setBackground(null);
        this.outlineView.setTextDirection(getTextDirection());
        this.outlineView.setPaddingRelative(getPaddingStart(), getPaddingTop(), getPaddingEnd(), getPaddingBottom());
        setIncludeFontPadding(false);
        ViewConfiguration viewConfiguration = ViewConfiguration.get(context);
        viewConfiguration.getScaledTouchSlop();
    }

    @Override
    public final void setTextSize(int i, float f) {
        super.setTextSize(i, f);
        AppCompatTextView appCompatTextView = this.outlineView;
        if (appCompatTextView != null) {
            appCompatTextView.setTextSize(i, f);
        }
    }
}
