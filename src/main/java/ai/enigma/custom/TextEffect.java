package ai.enigma.custom;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.text.TextPaint;
import android.util.AttributeSet;

import ai.enigma.TextAnimationListener;

/**
 * An animation that replaces a text view's old text by a new one over a fixed time: animateText
 * starts it, each frame sets the progress (0 to 1) and redraws, draw paints the current frame,
 * and the listener is told when it ends.
 */
public abstract class TextEffect {

    public TextAnimationListener listener;
    protected HTextView view;
    protected TextPaint paint;
    protected CharSequence oldText = "";
    protected CharSequence text = "";
    protected float progress = 1f;
    protected long duration = 800;
    private ValueAnimator animator;

    public void init(HTextView view, AttributeSet attrs, int defStyle) {
        this.view = view;
        this.text = view.getText();
        this.paint = new TextPaint(view.getPaint());
    }

    public void animateText(String newText) {
        oldText = text;
        text = newText;
        view.setText(newText);
        if (animator != null) animator.cancel();
        animator = ValueAnimator.ofFloat(0f, 1f).setDuration(duration);
        animator.addUpdateListener(a -> {
            progress = (Float) a.getAnimatedValue();
            applyProgress();
        });
        animator.addListener(new android.animation.AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(android.animation.Animator a) {
                progress = 1f;
                applyProgress();
                if (listener != null) listener.onAnimationEnd(view);
            }
        });
        progress = 0f;
        animator.start();
    }

    /** Redraws the view at the current progress. */
    public void applyProgress() {
        view.invalidate();
    }

    public void draw(Canvas canvas) {
        paint.set(view.getPaint());
        paint.setColor(view.getCurrentTextColor());
        float x = view.getCompoundPaddingLeft();
        float y = view.getLayout() != null ? view.getExtendedPaddingTop() + view.getLayout().getLineBaseline(0)
                : view.getBaseline();
        drawFrame(canvas, x, y);
    }

    /** Paints the old text leaving and the new one arriving at the current progress. */
    protected abstract void drawFrame(Canvas canvas, float x, float y);

    /** The x offsets of each character of s drawn from x. */
    protected final float[] offsets(CharSequence s, float x) {
        float[] out = new float[s.length()];
        for (int i = 0; i < s.length(); i++) {
            out[i] = x;
            x += paint.measureText(s, i, i + 1);
        }
        return out;
    }

    /** The share (0 to 1) of its own time that character i of n has run at the current progress. */
    protected final float charProgress(int i, int n) {
        float start = n <= 1 ? 0f : 0.5f * i / (n - 1);
        return Math.max(0f, Math.min(1f, (progress - start) / 0.5f));
    }
}
