package ai.enigma.custom;

import android.graphics.Canvas;

/** Draws a frame round the text whose lines grow to full length as the new text arrives. */
public class LineEffect extends TextEffect {

    @Override
    protected void drawFrame(Canvas canvas, float x, float y) {
        float w = view.getWidth(), h = view.getHeight();
        paint.setStrokeWidth(Math.max(2f, paint.getTextSize() / 12));
        canvas.drawLine(0, 0, w * progress, 0, paint);
        canvas.drawLine(w, h, w - w * progress, h, paint);
        canvas.drawLine(0, h, 0, h - h * progress, paint);
        canvas.drawLine(w, 0, w, h * progress, paint);
    }
}
