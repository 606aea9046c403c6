package ai.enigma.custom;

import android.graphics.Canvas;

/** The new text's characters fade in one after another. */
public class FadeEffect extends TextEffect {

    @Override
    protected void drawFrame(Canvas canvas, float x, float y) {
        int alpha = paint.getAlpha();
        float[] newX = offsets(text, x);
        for (int i = 0; i < text.length(); i++) {
            paint.setAlpha((int) (alpha * charProgress(i, text.length())));
            canvas.drawText(text, i, i + 1, newX[i], y, paint);
        }
        paint.setAlpha(alpha);
    }
}
