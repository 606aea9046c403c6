/*
 * Draws game-font text as two stacked layers: an OutTextView painted with a stroke style for the
 * outline, then this view's own text on top, optionally filled with a two-colour linear gradient.
 * Each setter that changes text, size, gravity, layout direction or layout params forwards the
 * change to the outline layer. onMeasure and onLayout give that layer the same size and bounds, so
 * the two glyph runs coincide. Colours, stroke width, gradient and press tint are read from XML in
 * the constructor. With press tint on, touches darken both paints until release or a drag out of
 * range.
 */
package com.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

import attrs.StyleableAttrs;
import com.velbetro.sayhi.R;

public class StrokeTextView extends AppCompatTextView {
    private Context context;
    private int gradientDirection;
    private int gradientEnd;
    private boolean gradientEnabled;
    private int gradientStart;
    /**
     * Built in the constructor from the same attributes, so it starts with the same XML text. It
     * is still null while the superclass constructor runs, which is why most setters check it.
     */
    protected OutTextView outlineView = null;
    private TextPaint paint;
    private LinearGradient paintGradient;
    /**
     * A multiply with #b2b2b2 scales every channel by 0xb2/0xff, so white becomes #b2b2b2 and
     * black stays black.
     */
    private PorterDuffColorFilter pressedFilter = new PorterDuffColorFilter(Color.parseColor("#b2b2b2"), PorterDuff.Mode.MULTIPLY);
    private Rect rect = new Rect();
    private int strokeColor = 0;
    /**
     * Outline stroke width in pixels; at 0, onDraw skips the outline layer.
     */
    private float strokeWidth = 0.0f;
    /**
     * Scaled touch slop in pixels from ViewConfiguration, used to widen the area in which a drag
     * keeps the press tint.
     */
    private int touchSlop;
    private boolean touchFeedback;

    public StrokeTextView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    @Override
    protected final void onDraw(Canvas canvas) {
        // The outline is drawn first, so the fill drawn afterwards covers the inner half of the
        // centred stroke and only its outer edge shows.
        if (this.strokeWidth > 0.0f) {
            this.outlineView.draw(canvas);
        }
        if (!this.gradientEnabled) {
            super.onDraw(canvas);
            return;
        }
        getMeasuredWidth();
        this.paint = getPaint();
        String charSequence = getText().toString();
        this.paint.getTextBounds(charSequence, 0, charSequence.length(), this.rect);
        // The gradient is built once and then reused. It spans the measured width when direction
        // is 1 and the measured height otherwise, and it is rebuilt after the size changes.
        if (this.paintGradient == null) {
            if (this.gradientDirection == 1) {
                float f = 0;
                this.paintGradient = new LinearGradient(f, f, (float) getMeasuredWidth(), f, new int[]{this.gradientStart, this.gradientEnd}, null, Shader.TileMode.REPEAT);
            } else {
                float f2 = 0;
                this.paintGradient = new LinearGradient(f2, f2, f2, (float) getMeasuredHeight(), new int[]{this.gradientStart, this.gradientEnd}, null, Shader.TileMode.REPEAT);
            }
        }
        // The shader stays set on this view's TextPaint, so later draws keep the gradient.
        this.paint.setShader(this.paintGradient);
        super.onDraw(canvas);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        this.paintGradient = null;
    }

    @Override
    protected final void onLayout(boolean z, int i, int i2, int i3, int i4) {
        super.onLayout(z, i, i2, i3, i4);
        // The outline gets the same parent-relative bounds, so its text lays out in the same box
        // as this view's.
        this.outlineView.layout(i, i2, i3, i4);
    }

    @Override
    protected final void onMeasure(int i, int i2) {
        // The outline text is resynced here, which catches text this view received before
        // outlineView existed. postInvalidate schedules a redraw with the new outline. The outline
        // is then measured with the same specs so both layers wrap alike.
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
        // Without the pressTint attribute, or while disabled, touches go straight to TextView with
        // no tint change.
        if (!this.touchFeedback) {
            return super.onTouchEvent(motionEvent);
        }
        if (!isEnabled()) {
            return super.onTouchEvent(motionEvent);
        }
        int action = motionEvent.getAction();
        TextView textView = this.outlineView;
        // ACTION_DOWN tints both layers grey. Any other action clears the tint, except
        // ACTION_MOVE inside the view grown by touchSlop on each side; e.g. with width 100 and
        // slop 16, x from -16 to 116 keeps it.
        if (action == MotionEvent.ACTION_DOWN) {
            PorterDuffColorFilter porterDuffColorFilter = this.pressedFilter;
            if (textView != null) {
                textView.getPaint().setColorFilter(porterDuffColorFilter);
            }
            getPaint().setColorFilter(porterDuffColorFilter);
        } else if (motionEvent.getAction() != MotionEvent.ACTION_MOVE || ((double) motionEvent.getX()) < -1.0d * ((double) this.touchSlop) || ((double) motionEvent.getY()) < -1.0d * ((double) this.touchSlop) || ((double) motionEvent.getX()) > ((double) (((float) getWidth()) + ((float) this.touchSlop))) || ((double) motionEvent.getY()) > ((double) (((float) getHeight()) + ((float) this.touchSlop)))) {
            // released, cancelled or dragged outside the touch slop: drop the pressed tint
            if (textView != null) {
                textView.getPaint().setColorFilter(null);
            }
            getPaint().setColorFilter(null);
        }
        // Every path ends in TextView's own handling, so clicks and the pressed state work whether
        // or not a tint was applied.
        return super.onTouchEvent(motionEvent);
    }

    @Override
    public final void setClickable(boolean z) {
        super.setClickable(z);
        // Making the view clickable also clears any pressed state and schedules a redraw.
        if (z) {
            setPressed(false);
            postInvalidate();
        }
    }

    @Override
    public final void setGravity(int i) {
        super.setGravity(i);
        TextView textView = this.outlineView;
        if (textView != null) {
            // Gravity is mirrored so the outline text sits exactly under the fill text.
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
        getText().toString();
        int i = layoutParams.width;
        View view = this.outlineView;
        // The same LayoutParams instance is shared with the outline, so both follow the same width
        // and height rules.
        view.setLayoutParams(layoutParams);
        view.setLayoutDirection(getLayoutDirection());
    }

    @Override
    public final void setText(CharSequence charSequence, BufferType bufferType) {
        super.setText(charSequence, bufferType);
        TextView textView = this.outlineView;
        if (textView != null) {
            // Every text change is copied into the outline layer so the stroked copy never lags
            // the fill.
            textView.setText(charSequence, bufferType);
        }
    }

    @Override
    public final void setTextSize(float f) {
        super.setTextSize(f);
        TextView textView = this.outlineView;
        if (textView != null) {
            // Size changes are mirrored so the outline glyphs keep the same metrics as the fill.
            textView.setTextSize(f);
        }
    }

    @SuppressLint({"RestrictedApi"})
    public StrokeTextView(Context context, AttributeSet attributeSet, int i) {
        super(context, attributeSet, i);
        this.context = context;
        TypedArray obtainStyledAttributes = context.obtainStyledAttributes(attributeSet, StyleableAttrs.STROKE_TEXT_VIEW);
        // A colour may be a resource reference or an inline value. Resource ids are resolved
        // through Resources; otherwise the value is read directly, defaulting to opaque white.
        int resourceId = obtainStyledAttributes.getResourceId(R.styleable.StrokeTextView_stvStrokeColor, 0);
        if (resourceId > 0) {
            this.strokeColor = context.getResources().getColor(resourceId);
        } else {
            this.strokeColor = obtainStyledAttributes.getColor(R.styleable.StrokeTextView_stvStrokeColor, Color.WHITE);
        }
        int resourceId2 = obtainStyledAttributes.getResourceId(R.styleable.StrokeTextView_stvStartColor, 0);
        if (resourceId2 > 0) {
            this.gradientStart = context.getResources().getColor(resourceId2);
        } else {
            this.gradientStart = obtainStyledAttributes.getColor(R.styleable.StrokeTextView_stvStartColor, Color.WHITE);
        }
        int resourceId3 = obtainStyledAttributes.getResourceId(R.styleable.StrokeTextView_stvColorEnd, 0);
        if (resourceId3 > 0) {
            this.gradientEnd = context.getResources().getColor(resourceId3);
        } else {
            this.gradientEnd = obtainStyledAttributes.getColor(R.styleable.StrokeTextView_stvColorEnd, Color.WHITE);
        }
        // Direction 1 gives a left-to-right gradient; any other value, including the default 0,
        // gives top-to-bottom.
        this.gradientDirection = obtainStyledAttributes.getInteger(R.styleable.StrokeTextView_stvGradientDirection, 0);
        this.touchFeedback = obtainStyledAttributes.getBoolean(R.styleable.StrokeTextView_stvPressTint, false);
        this.gradientEnabled = obtainStyledAttributes.getBoolean(R.styleable.StrokeTextView_stvGradient, false);
        // getDimension converts units such as dp to pixels and keeps any fraction.
        this.strokeWidth = obtainStyledAttributes.getDimension(R.styleable.StrokeTextView_stvStrokeWidth, 0.0f);
        obtainStyledAttributes.getDimensionPixelSize(R.styleable.StrokeTextView_stvStrokeAdjustLeft, 0);
        obtainStyledAttributes.getDimensionPixelSize(R.styleable.StrokeTextView_stvStrokeAdjustTop, 0);
        obtainStyledAttributes.getDimensionPixelSize(R.styleable.StrokeTextView_stvStrokeBaseline, 0);
        obtainStyledAttributes.recycle();
        // Passing the same attributes and style gives the outline the same XML text and text
        // attributes as this view.
        this.outlineView = new OutTextView(context, attributeSet, i);
        // Both layers use the same font and both drop font padding, so their glyph runs share a
        // baseline.
        Typeface createFromAsset = Typeface.createFromAsset(context.getAssets(), "game.ttf");
        setTypeface(createFromAsset);
        this.outlineView.setTypeface(createFromAsset);
        this.outlineView.setIncludeFontPadding(false);
        this.outlineView.setLayoutDirection(getLayoutDirection());
        this.outlineView.setEllipsize(getEllipsize());
        this.outlineView.setBackground(null);
        this.outlineView.setTextDirection(getTextDirection());
        // Padding is copied in start/end form so it stays correct in right-to-left layouts.
        this.outlineView.setPaddingRelative(getPaddingStart(), getPaddingTop(), getPaddingEnd(), getPaddingBottom());
        setIncludeFontPadding(false);
        ViewConfiguration viewConfiguration = ViewConfiguration.get(context);
        this.touchSlop = viewConfiguration.getScaledTouchSlop();
        // The stroke style is set only when there is both a width and a colour other than 0. The
        // outline's text colour becomes strokeColor, and its paint gets this view's text size and
        // the stroke width.
        if (this.strokeWidth > 0.0f && this.strokeColor != 0) {
            TextPaint paint2 = this.outlineView.getPaint();
            paint2.setStrokeWidth(this.strokeWidth);
            paint2.setStyle(Paint.Style.STROKE);
            paint2.setTextSize(getTextSize());
            this.outlineView.setTextColor(this.strokeColor);
            this.outlineView.setGravity(getGravity());
        }
    }

    @Override
    public final void setTextSize(int i, float f) {
        super.setTextSize(i, f);
        AppCompatTextView appCompatTextView = this.outlineView;
        if (appCompatTextView != null) {
            // Unit-aware size changes are mirrored too, e.g.
            // setTextSize(TypedValue.COMPLEX_UNIT_SP, 20) reaches both layers.
            appCompatTextView.setTextSize(i, f);
        }
    }
}
