package ai.enigma.custom;

import android.graphics.Canvas;

/** The old characters rise and fade out while the new ones rise into place. */
public class EvaporateEffect extends TextEffect {

    @Override
    protected void drawFrame(Canvas canvas, float x, float y) {
        float h = paint.getTextSize();
        int alpha = paint.getAlpha();
        float[] oldX = offsets(oldText, x);
        for (int i = 0; i < oldText.length(); i++) {
            float p = charProgress(i, oldText.length());
            paint.setAlpha((int) (alpha * (1 - p)));
            canvas.drawText(oldText, i, i + 1, oldX[i], y - h * p, paint);
        }
        float[] newX = offsets(text, x);
        for (int i = 0; i < text.length(); i++) {
            float p = charProgress(i, text.length());
            paint.setAlpha((int) (alpha * p));
            canvas.drawText(text, i, i + 1, newX[i], y + h * (1 - p), paint);
        }
        paint.setAlpha(alpha);
    }
}
