/*
 * Shows a ten-second countdown as a ring with the whole seconds left in its center. start records
 * the start time, and onDraw works out the elapsed time on each frame. While time remains it draws
 * a shrinking red arc over a white track and invalidates itself, which keeps frames coming until
 * the time runs out. Before start, startTime is -1 and the duration is 0, so the view shows only
 * the track and "0".
 */
package live.brainbattle.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.SystemClock;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

public class CountDownTimerView extends View {
    private float textScale = 0.5f;
    private float strokeRatio = 0.1f;
    private float progressStrokeRatio = 0.08f;
    private int durationSeconds;
    private long startTime = -1;
    private final RectF arcBounds = new RectF();
    private final Rect textBounds = new Rect();
    private int trackColor = Color.WHITE;
    private int progressColor = Color.RED;
    private int textColor = Color.WHITE;
    private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final TextPaint textPaint;

    public CountDownTimerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CountDownTimerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        arcPaint.setStyle(Paint.Style.STROKE);
        textPaint = new TextPaint();
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setColor(textColor);
    }

    public final void setProgressColor(int color) {
        progressColor = color;
        // Each progress color change also resets the track to white.
        trackColor = Color.WHITE;
        invalidate();
    }

    public final void start() {
        startTime = SystemClock.uptimeMillis();
        // start always uses a ten-second duration.
        durationSeconds = 10;
        invalidate();
    }

    @Override
    protected final void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int min = Math.min(getWidth(), getHeight());

        float strokeSize = min * strokeRatio;

        arcPaint.setStrokeWidth(strokeSize);

        arcPaint.setColor(trackColor);

        // The bounds form a square of the smaller side, centered in the view and inset by the
        // stroke width: a 200x100 view with a 10px stroke gets (60, 10, 140, 90).
        arcBounds.set(getWidth() / 2 - min / 2 + strokeSize, getHeight() / 2 - min / 2 + strokeSize, getWidth() / 2 + min / 2 - strokeSize, getHeight() / 2 + min / 2 - strokeSize);

        canvas.drawArc(arcBounds, 0, 360, false, arcPaint);

        long curTime = SystemClock.uptimeMillis();

        int remainingSeconds = 0;

        // With startTime -1 and duration 0 this is false, so an unstarted view skips the arc.
        if (curTime < startTime + durationSeconds * 1000) {

            long elapsedTime = curTime - startTime;

            // Seconds left round down in elapsed time: 2500 ms gives 10 - 2 = 8, and 0 ms shows
            // 10.
            remainingSeconds = durationSeconds - (int) (elapsedTime / 1000);

            // elapsedTime / durationSeconds is long division before the float division: 2500 / 10
            // = 250, then 250 / 1000f = 0.25.
            float proportion = elapsedTime / durationSeconds / 1000f;

            arcPaint.setColor(progressColor);

            arcPaint.setStrokeWidth(min * progressStrokeRatio);

            // The arc starts at proportion * 360 - 90 and sweeps the rest of the circle, so its
            // end stays at the top while its start moves clockwise: at 0.25 it runs from 0 to 270
            // degrees.
            canvas.drawArc(arcBounds, proportion * 360 - 90, (1 - proportion) * 360, false, arcPaint);

            // The redraw loop stops on its own once the time is up, because that branch no longer
            // runs.
            invalidate();
        }

        String countdownText = String.valueOf(remainingSeconds);

        textPaint.setTextSize(min * textScale);

        textPaint.getTextBounds(countdownText, 0, countdownText.length(), textBounds);

        // Adding half the text height to the center sets the baseline so the digits sit in the
        // middle.
        canvas.drawText(countdownText, getWidth() / 2, getHeight() / 2 + textBounds.height() / 2, textPaint);

    }
}
