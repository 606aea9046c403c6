/*
 * Base for the animated text views. Each subclass starts an animation with animateText, reports
 * its end through the completion listener and maps setProgress onto its own animation.
 */
package ai.enigma.custom;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import anim.AnimationListener;

public abstract class HTextView extends AppCompatTextView {

    public HTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public abstract void animateText(String text);

    public abstract void setCompletionListener(AnimationListener completionListener);

    public abstract void setProgress(float interpolatedTime);


}
