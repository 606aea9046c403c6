/*
 * Draws a button as a centered icon with its own text on top. While the button is held, or for 350
 * ms after press() is called, a tinted background drawable is drawn that fades and rotates. press
 * records a start time, and onDraw draws the frame for the elapsed time and schedules redraws
 * every 10 ms until the pulse ends, then clears the color filter. Size and text changes recompute
 * the icon bounds and the text origin.
 */
package common.customview;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatButton;

import com.melrabex.chatroulette.plugin.ThemeUtils;
import com.velbetro.sayhi.R;

import common.utils.AppUtils;

public class MagicButton extends AppCompatButton {

    private int iconInset;
    /**
     * Time of the last press() call in milliseconds, or -1 when no pulse is running.
     */
    long pressTime;
    Drawable icon;
    Drawable iconBackground;
    int highlightColor;
    float textY;
    float textX;

    public MagicButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        Resources r = getResources();
        this.icon = r.getDrawable(R.drawable.zkeyboard);
        this.iconBackground = r.getDrawable(R.drawable.zkeyboard_bg);
        int color = ThemeUtils.getTintColor();
        if (color != 0) {
            highlightColor = color;
        } else {
            // Fallback highlight when the theme tint is 0; drawPulse replaces its alpha byte.
            highlightColor = 0x34b6e4;
        }
        final Paint paint = getPaint();
        paint.setColor(0xff000000);
        pressTime = -1;
        iconInset = AppUtils.dpToPx(context, 12);
    }

    @Override
    public void onSizeChanged(final int newWidth, final int newHeight, int oldWidth, int oldHeight) {
        final int w = icon.getIntrinsicWidth();
        final int h = icon.getIntrinsicHeight();
        // Centers the icon at its intrinsic size and insets the background by iconInset on every
        // side. Example: a 200x100 view with a 96x96 icon gives left 52 and top 2.
        final int left = (newWidth - w) / 2;
        final int top = (newHeight - h) / 2;
        iconBackground.setBounds(left + iconInset, top + iconInset, left + w - iconInset, top + h - iconInset);
        icon.setBounds(left, top, left + w, top + h);
        updateTextPosition();
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        updateTextPosition();
    }

    private void updateTextPosition() {
        Paint paint = getPaint();
        this.textX = (getWidth() - paint.measureText(getText().toString())) / 2;
        // ascent is negative, so this baseline centers the text box. Example: height 100, ascent
        // -30 and descent 8 give (100 + 30 - 8) / 2 = 61.
        this.textY = (getHeight() - paint.ascent() - paint.descent()) / 2;
    }

    private void drawPulse(final int timeDelta, final Canvas canvas) {
        final int DURATION = 350;
        final int MAX_ROTATION = 250;
        // calculate a pulse color:
        final int pulseStart = 255 - (timeDelta * 255 / DURATION);
        final int pulseColor = (highlightColor & 0x00ffffff) | (pulseStart << 24);
        iconBackground.setColorFilter(pulseColor, PorterDuff.Mode.SRC_IN);

        // draw a rotating drawable with that color:
        final int centerX = getWidth() / 2;
        final int centerY = getHeight() / 2;
        final float angle = MAX_ROTATION * (float) timeDelta / DURATION;
        canvas.rotate(angle, centerX, centerY);
        iconBackground.draw(canvas);
        // Rotating back restores the canvas so the text drawn afterwards is upright.
        canvas.rotate(-angle, centerX, centerY);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // Redraws on press and release so the held-state pulse appears and goes away.
                invalidate();
                break;
        }
        return super.onTouchEvent(event);
    }

    public void press() {
        pressTime = System.currentTimeMillis();
        invalidate();
    }

    public Drawable getIcon() {
        return this.icon;
    }

    @Override
    public void onDraw(Canvas canvas) {
        // super.onDraw is not called, so the text is drawn only here, at textX and textY.
        this.icon.draw(canvas);
        if (pressTime != -1) {
            final int timeDelta = (int) (System.currentTimeMillis() - pressTime);
            if (timeDelta >= 350) {
                iconBackground.clearColorFilter();
                pressTime = -1;
            } else {
                drawPulse(timeDelta, canvas);
                postInvalidateDelayed(10);
            }
        } else if (isPressed()) {
            // A held button shows the pulse at its first frame: full alpha, no rotation.
            drawPulse(0, canvas);
        }
        final CharSequence text = getText();
        canvas.drawText(text, 0, text.length(), textX, textY, getPaint());
    }
}
