package anim;

import android.graphics.Canvas;

/**
 * A looping animation that RelaxAnimView draws every frame at the view's size.
 */
public interface RelaxDrawable {
    void setSize(int width, int height);

    /** Draws the frame for the given uptime (ms). */
    void draw(Canvas canvas, long time);
}
