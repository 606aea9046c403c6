/*
 * A text switcher that cycles through string resource ids, fading the new text in and the old one
 * out. A Timer thread fires every 3000 ms and posts message 1 to a Handler, which advances the
 * index and sets the next string on the Handler's thread. On detach the timer is cancelled and
 * dropped and pending messages are removed. On reattach the timer is recreated only if cycling had
 * been started with startTimer. setTexts must supply ids before the first tick.
 */
package com.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.velbetro.sayhi.R;

import java.util.Timer;
import java.util.TimerTask;

public class MyTextSwitcher extends TextSwitcher implements ViewSwitcher.ViewFactory {

    private Context context;

    /**
     * Created with no Looper argument, so it runs on the thread that constructs the view, not on
     * the Timer thread.
     */
    private Handler handler = new Handler() {
        @Override
        public final void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    currentIndex = nextIndex();
                    showCurrentText();
                default:
                    super.handleMessage(msg);
            }
        }
    };
    private Timer timer;
    private boolean switching;
    private int currentIndex;
    private int[] texts;

    public MyTextSwitcher(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Starts at -1 so the first tick shows texts[0].
        this.currentIndex = -1;
        this.texts = new int[0];
        this.context = context;
        if (this.timer == null) {
            this.timer = new Timer();
        }
        setFactory(this);
        setInAnimation(AnimationUtils.loadAnimation(context, android.R.anim.fade_in));
        setOutAnimation(AnimationUtils.loadAnimation(context, android.R.anim.fade_out));
    }

    public final void setTexts(int[] textIds) {
        this.texts = textIds;
    }

    public final void startTimer() {
        if (this.timer == null) {
            this.timer = new Timer();
        } else {
            // The first tick comes after 1 ms, then every 3000 ms.
            this.timer.scheduleAtFixedRate(new SwitchTask(), 1, 3000);
            this.switching = true;
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (this.switching && this.timer == null) {
            this.timer = new Timer();
            this.timer.scheduleAtFixedRate(new SwitchTask(), 1, 3000);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (this.timer != null) {
            this.timer.cancel();
            this.timer = null;
        }
        // Removing queued message 1 stops a tick posted just before the cancel from changing the
        // text while detached.
        this.handler.removeMessages(1);
    }



    @Override
    public final View makeView() {
        // Each of the two views the switcher alternates between is a centred 15 sp TextView
        // filling the switcher.
        TextView textView = new TextView(this.context);
        textView.setTextColor(this.context.getResources().getColor(R.color.game_domino_white));
        textView.setTextSize(15.0f);
        textView.setGravity(Gravity.CENTER);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        textView.setLayoutParams(layoutParams);
        return textView;
    }

    private int nextIndex() {
        // Wraps past the end: with three texts, index 2 gives 3, which becomes 0.
        int tmp = this.currentIndex + 1;
        if (tmp > this.texts.length - 1) {
            return tmp - this.texts.length;
        }
        return tmp;
    }

    private void showCurrentText() {
        setText(this.context.getString(this.texts[this.currentIndex]));
    }

    private final class SwitchTask extends TimerTask {
        SwitchTask() {
        }

        @Override
        public final void run() {
            MyTextSwitcher.this.handler.sendEmptyMessage(1);
        }
    }
}
