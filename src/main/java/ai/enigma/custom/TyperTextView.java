package ai.enigma.custom;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;

import com.velbetro.sayhi.R;
import com.velbetro.sayhi.ViewAttrs;

import java.util.Random;

import ai.enigma.TextAnimationListener;
import anim.AnimationListener;

public class TyperTextView extends HTextView {

    private int delayBase;
    private int charStep;
    private Handler handler;
    private Random random;
    private CharSequence fullText;
    private TextAnimationListener listener;

    public TyperTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TyperTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        final TypedArray typedArray = getContext().obtainStyledAttributes(attrs, ViewAttrs.TYPER_TEXT);
        // The speed sets the base delay (default 100 ms) and the increase the characters per
        // step (default 2).
        delayBase = typedArray.getInt(R.styleable.TyperTextView_typerSpeed, 100);
        charStep = typedArray.getInt(R.styleable.TyperTextView_typerCharIncrease, 2);
        typedArray.recycle();
        random = new Random();
        fullText = getText();
        // handler主要用来进行动画事件的发送、接收使用的
        handler = new Handler(new c.TyperTextViewStepCallback(this));
    }

    // appends the next chunk of text and schedules the following step
    public static void advance(TyperTextView _self) {
        int currLen = _self.getText().length();
        if (currLen < _self.fullText.length()) {
            // Clamps the final chunk. With a length of 7, currLen 6 and charStep 2, the step
            // becomes 1. The field keeps its configured value.
            int step = _self.charStep;
            if (currLen + step > _self.fullText.length())
                step = _self.fullText.length() - currLen;
            _self.append(_self.fullText.subSequence(currLen, currLen + step));
            long delay = _self.random.nextInt(_self.delayBase) + _self.delayBase;
            Message msg = Message.obtain();
            msg.what = 1895;
            _self.handler.sendMessageDelayed(msg, delay);
        } else {
            if (null != _self.listener)
                _self.listener.onAnimationEnd(_self);
        }
    }


    /**
     * 开始动画方法
     *
     * @param text 要显示的文本内容
     */
    @Override
    public final void animateText(String text) {
        // Null text throws. Empty text ends on the first step and calls the listener.
        if (null == text)
            throw new RuntimeException("text must not  be null");
        fullText = text;
        // Drops a pending step of an earlier text, so only one typing chain runs.
        handler.removeMessages(1895);
        setText("");
        Message msg = Message.obtain();
        msg.what = 1895;
        // Starts typing from empty at once. Each later step is scheduled by advance.
        handler.sendMessage(msg);
    }

    @Override
    public final void setCompletionListener(
            @SuppressWarnings("TypeParameterHidesVisibleType") AnimationListener listener) {
        // The listener must be a TextAnimationListener, or the cast throws ClassCastException.
        this.listener = (TextAnimationListener) listener;
    }

    @Override
    public final void setProgress(float progress) {
        // Shows the prefix of fullText matching the progress.
        setText(fullText.subSequence(0, (int) (fullText.length() * progress)));
    }


    @Override
    protected final void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Drops the pending step so no text is appended after detaching.
        handler.removeMessages(1895);
    }

}
