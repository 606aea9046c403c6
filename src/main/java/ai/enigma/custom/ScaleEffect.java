package ai.enigma.custom;

import android.graphics.Canvas;

/** The new text's characters grow from nothing to full size one after another. */
public class ScaleEffect extends TextEffect {

    @Override
    protected void drawFrame(Canvas canvas, float x, float y) {
        float[] newX = offsets(text, x);
        for (int i = 0; i < text.length(); i++) {
            float p = charProgress(i, text.length());
            float w = paint.measureText(text, i, i + 1);
            canvas.save();
            canvas.scale(p, p, newX[i] + w / 2, y);
            canvas.drawText(text, i, i + 1, newX[i], y, paint);
            canvas.restore();
        }
    }
}
