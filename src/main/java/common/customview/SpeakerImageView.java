/*
 * An image view showing a speaker-microphone drawable over a record background. While speaking,
 * the drawable's level jumps at random to suggest voice activity. startSpeaking and stopSpeaking
 * switch between states 2 and 1. In state 2, onDraw changes the level at most every 300 ms and
 * keeps invalidating itself.
 */
package common.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.velbetro.sayhi.R;

public class SpeakerImageView extends AppCompatImageView {

    private final Drawable speakerDrawable;
    private long nextUpdateTime;
    private int state = 1;    // 1 = idle, 2 = animating

    public SpeakerImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SpeakerImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        speakerDrawable = context.getResources().getDrawable(R.drawable.speaker_mic_clip);
        setBackgroundResource(R.drawable.speaker_record);
        setImageDrawable(speakerDrawable);
    }

    public void startSpeaking() {
        nextUpdateTime = SystemClock.uptimeMillis();
        state = 2;
        invalidate();
    }

    public void stopSpeaking() {
        state = 1;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if ((state == 2)) {
            long time = SystemClock.uptimeMillis();
            if (nextUpdateTime <= time) {
                // Drawable levels run from 0 to 10000, so this picks a random level from 50% up to
                // just under 70%.
                speakerDrawable.setLevel((int) (5000 + Math.random() * 2000));
                setImageDrawable(speakerDrawable);
                nextUpdateTime = time + 300;
            }
            // Invalidating on every frame keeps onDraw running, but the level changes only once
            // nextUpdateTime has passed.
            invalidate();
        }
        super.onDraw(canvas);
    }
}
