/*
 * Animates text changes by handing every call to one EvaporateEffect. The effect draws the whole
 * text, because onDraw never calls the superclass. The constructor limits the view to one line
 * ending in an ellipsis.
 */
package ai.enigma.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.text.TextUtils;
import android.util.AttributeSet;

import ai.enigma.TextAnimationListener;
import anim.AnimationListener;

public class EvaporateTextView extends HTextView {

    private EvaporateEffect effect = new EvaporateEffect();

    public EvaporateTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EvaporateTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // The effect is initialised with this view and its attributes before the line limit is
        // set.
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
        // The cast throws ClassCastException for a listener that is not a TextAnimationListener.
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
