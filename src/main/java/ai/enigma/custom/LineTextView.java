/*
 * Animates text changes through a single LineEffect. Unlike the evaporate, fade, fall and scale
 * views, it first draws the normal text and then lets the effect draw over it.
 */
package ai.enigma.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import ai.enigma.TextAnimationListener;
import anim.AnimationListener;

/**
 * A TextView which supports animations when it's text changes.
 */
public class LineTextView extends HTextView {

    private LineEffect effect = new LineEffect();

    public LineTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LineTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        effect.init(this, attrs, defStyle);
    }


    @Override
    public final void animateText(String text) {
        effect.animateText(text);
    }

    @Override
    public final void setCompletionListener(AnimationListener listener) {
        // Any listener that is not a TextAnimationListener makes this cast throw.
        effect.listener = (TextAnimationListener) listener;
    }

    @Override
    public final void setProgress(float progress) {
        effect.applyProgress();
    }

    @Override
    protected final void onDraw(Canvas canvas) {
        // The plain text is drawn first, so the effect's output lies above it.
        super.onDraw(canvas);
        effect.draw(canvas);
    }
}
