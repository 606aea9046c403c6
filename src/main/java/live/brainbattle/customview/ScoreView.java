package live.brainbattle.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.velbetro.sayhi.moxi_app.R;

/**
 * Draws the score as a bar that fills from the bottom, showing currentScore as a fraction of
 * maxScore. setScore jumps straight to a value. animateScoreTo moves linearly from the value last
 * drawn to the target over 200 ms, and draw invalidates itself on every frame until the time is
 * up.
 */
public class ScoreView extends View {

    private int maxScore = 10000;
    private int animDuration = 200;
    private int fromScore = 0;
    private int currentScore = 0;
    private int targetScore = 0;
    private long animStartTime = -1;
    private final Drawable scoreDrawable;
    private final LinearInterpolator interpolator = new LinearInterpolator();

    public ScoreView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ScoreView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        scoreDrawable = context.getResources().getDrawable(R.drawable.img_score);
    }

    private void drawFill(Canvas canvas, float alpha) {
        // The top edge is set by the fraction: height 300 with a score of 600 out of 1200 gives
        // alpha 0.5 and a top of 150.
        scoreDrawable.setBounds(0, Math.round((1.0F - alpha) * getHeight()), getWidth(), getHeight());
        scoreDrawable.draw(canvas);
    }

    public final void setScore(int score) {
        targetScore = score;
        // All three values are set so draw's idle branch shows the score at once; during an
        // animation, from equal to target leaves nothing to move.
        fromScore = score;
        currentScore = score;
        invalidate();
    }


    public final int getTargetScore() {
        return targetScore;
    }

    @Override
    public final void draw(Canvas canvas) {
        super.draw(canvas);
        long curTime = SystemClock.uptimeMillis();
        // animStartTime starts at -1, so no animation runs until animateScoreTo is called.
        if (curTime < animStartTime + animDuration) {
            long elapsedTime = curTime - animStartTime;
            float proportion = (float) elapsedTime / animDuration;
            float timeAlpha = interpolator.getInterpolation(proportion);
            float scoreDelta = timeAlpha * (targetScore - fromScore);
            // From 100 to 300 with 50 of 200 ms gone: 0.25 * 200 = 50, so the bar shows 150.
            float curScore = fromScore + Math.round(scoreDelta);
            currentScore = (int) curScore;
            drawFill(canvas, currentScore / (float) maxScore);
            // Keeps frames coming until the 200 ms are up; the idle branch then settles on the
            // exact target.
            invalidate();
        } else {
            currentScore = targetScore;
            drawFill(canvas, currentScore / (float) maxScore);
        }
    }

    public final void setMaxScoreDefault() {
        // Lowers the full-bar value from the default 10000 to 1200, so the same score fills more
        // of the bar.
        maxScore = 1200;
    }

    public final void animateScoreTo(int score) {
        // Starting from the last drawn value lets a new target taken mid-animation carry on
        // without a jump.
        fromScore = currentScore;
        targetScore = score;
        animStartTime = SystemClock.uptimeMillis();
        invalidate();
    }
}
