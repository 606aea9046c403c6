/*
 * Shows its text either as a typing animation or through an attached TextEffect. In typing mode,
 * animateText clears the view and posts a message with code 1895 to the handler. advance appends
 * one chunk of fullText and posts the next message after a random delay. Once the whole text is
 * shown, it calls the completion listener. Setting an effect removes pending typing messages, and
 * animateText, setProgress and drawing then go to the effect.
 */
package ai.enigma.custom;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.velbetro.sayhi.R;
import com.velbetro.sayhi.ViewAttrs;

import java.util.Random;

import anim.AnimationListener;

/**
 * A TextView which supports animations when it's text changes.
 */
public class AnimHTextView extends HTextView {

    /**
     * attrs and defStyle are kept so that setEffect can initialise an effect added after
     * construction.
     */
    private final AttributeSet attrs;
    private final int defStyle;
    /**
     * Base delay in milliseconds; Random.nextInt needs it to be positive.
     */
    private int delayBase;
    private int charStep;
    private Handler handler;
    private Random random;
    private CharSequence fullText;
    /**
     * Null means typing mode; otherwise the effect owns animation and drawing.
     */
    private TextEffect effect = null;
    private AnimationListener
            completionListener;

    public AnimHTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AnimHTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.attrs = attrs;
        this.defStyle = defStyle;
        final TypedArray typedArray = getContext().obtainStyledAttributes(attrs, ViewAttrs.TYPER_TEXT);
        // The speed sets the base delay (default 100 ms) and the increase the characters per
        // step (default 2).
        delayBase = typedArray.getInt(R.styleable.TyperTextView_typerSpeed, 100);
        charStep = typedArray.getInt(R.styleable.TyperTextView_typerCharIncrease, 2);
        typedArray.recycle();
        random = new Random();
        fullText = getText();
        // handler主要用来进行动画事件的发送、接收使用的
        handler = new Handler(new c.AnimHTextViewStepCallback(this, 0));
    }


    // appends the next chunk of text and schedules the following step
    public static void advance(AnimHTextView _self) {
        // The length currently shown, so each step continues from where the last one stopped.
        int currLen = _self.getText().length();
        if (currLen < _self.fullText.length()) {
            // Clamps the last chunk. With a length of 5, currLen 4 and charStep 2, the step
            // becomes 1. The field keeps its configured value.
            int step = _self.charStep;
            if (currLen + step > _self.fullText.length())
                step = _self.fullText.length() - currLen;
            _self.append(_self.fullText.subSequence(currLen, currLen + step));
            final int delayBase = _self.delayBase;
            // With delayBase 100, nextInt gives 0 to 99, so the next step comes 100 to 199 ms
            // later.
            long delay = _self.random.nextInt(delayBase) + delayBase;
            Message msg = Message.obtain();
            // The same code 1895 is what animateText, attach, detach and setEffect remove, so they
            // can cancel this pending step.
            msg.what = 1895;
            _self.handler.sendMessageDelayed(msg, delay);
        } else {
            // Reached on the step after the last chunk, and only then is the listener told.
            if (null != _self.completionListener)
                _self.completionListener.onAnimationEnd(_self);
        }
    }

    /**
     * 开始动画方法
     *
     * @param text 要显示的文本内容
     */
    @Override
    public final void animateText(String text) {
        if (null == text)
            throw new RuntimeException("text must not  be null");
        // Stored in both modes, so typing picks up this text if the effect is later cleared.
        this.fullText = text;
        if (effect != null) {
            effect.animateText(text);
        } else {
            // Clearing pending steps before restarting keeps only one chain running.
            handler.removeMessages(1895);
            // Emptying the view makes advance start again from index 0.
            this.setText("");
            Message msg = Message.obtain();
            msg.what = 1895;
            handler.sendMessage(msg);
        }
    }

    @Override
    public final void setCompletionListener(
            @SuppressWarnings("TypeParameterHidesVisibleType") AnimationListener listener) {
        completionListener = listener;
    }

    @Override
    public final void setProgress(float progress) {
        if (effect != null) {
            effect.applyProgress();
        } else {
            // Shows the prefix of fullText matching the progress.
            setText(fullText.subSequence(0,
                    (int) (fullText.length() * progress)));
        }
    }

    @Override
    protected final void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The chain resumes from the current shown length; the text is not cleared here.
        if (effect == null) {
            handler.removeMessages(1895);
            Message msg = Message.obtain();
            msg.what = 1895;
            handler.sendMessage(msg);
        }
    }

    @Override
    protected final void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops pending steps so nothing is appended while the view is detached.
        handler.removeMessages(1895);
    }

    @Override
    protected final void onDraw(Canvas canvas) {
        // these effects draw the whole text themselves
        if (effect instanceof EvaporateEffect || effect instanceof FadeEffect
                || effect instanceof ScaleEffect || effect instanceof FallEffect) {
            effect.draw(canvas);
            return;
        }
        // The remaining effects, LineEffect among them, draw on top of the normal text.
        super.onDraw(canvas);
        if (effect instanceof LineEffect) {
            effect.draw(canvas);
        } else if (effect != null) {
            effect.draw(canvas);
        }
    }

    /**
     * Takes effect from the next step; advance needs at least 1 to grow the text.
     */
    public final void setCharStep(int charStep) {
        this.charStep = charStep;
    }

    public final void setEffect(TextEffect effect) {
        // Setting null only clears the effect; typing restarts on the next animateText or attach.
        this.effect = effect;
        if (effect != null) {
            effect.init(this, attrs, defStyle);
            handler.removeMessages(1895);
            // These three effects get a single line ending in an ellipsis, as their dedicated
            // views do.
            if (effect instanceof EvaporateEffect) {
                this.setMaxLines(1);
                this.setEllipsize(TextUtils.TruncateAt.END);
            } else if (effect instanceof ScaleEffect) {
                this.setMaxLines(1);
                this.setEllipsize(TextUtils.TruncateAt.END);
            } else if (effect instanceof FallEffect) {
                this.setMaxLines(1);
                this.setEllipsize(TextUtils.TruncateAt.END);
            }
        }
    }

    /**
     * Used from the next step on; it must stay positive for Random.nextInt.
     */
    public final void setDelayBase(int delayBase) {
        this.delayBase = delayBase;
    }
}
