/*
 * Animates text changes with a single FallEffect that receives every call. onDraw leaves all
 * drawing to the effect. The constructor keeps the text to one line, ending in an ellipsis when it
 * is too long.
 */
package ai.enigma.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.text.TextUtils;
import android.util.AttributeSet;

import ai.enigma.TextAnimationListener;
import anim.AnimationListener;

/**
 * A TextView which supports animations when it's text changes.
 */
public class FallTextView extends HTextView {

    private FallEffect effect = new FallEffect();

    public FallTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FallTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // The effect gets this view and the layout attributes before the line limit is applied.
        effect.init(this, attrs, defStyle);
        this.setMaxLines(1);
        this.setEllipsize(TextUtils.TruncateAt.END);
    }

    @Override
    public final void animateText(String text) {
        effect.animateText(text);
    }

    @Override
    public final void setCompletionListener(AnimationListener listener) {
        // A listener of any other AnimationListener type makes this cast throw ClassCastException.
        effect.listener = (TextAnimationListener) listener;
    }

    @Override
    public final void setProgress(float progress) {
        effect.applyProgress();
    }

    @Override
    protected final void onDraw(Canvas canvas) {
        effect.draw(canvas);
    }

}
