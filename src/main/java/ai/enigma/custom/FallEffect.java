package ai.enigma.custom;

import android.graphics.Canvas;

/** The old characters fall and fade out while the new text fades in. */
public class FallEffect extends TextEffect {

    @Override
    protected void drawFrame(Canvas canvas, float x, float y) {
        float h = paint.getTextSize();
        int alpha = paint.getAlpha();
        float[] oldX = offsets(oldText, x);
        for (int i = 0; i < oldText.length(); i++) {
            float p = charProgress(i, oldText.length());
            paint.setAlpha((int) (alpha * (1 - p)));
            canvas.drawText(oldText, i, i + 1, oldX[i], y + 2 * h * p * p, paint);
        }
        paint.setAlpha((int) (alpha * progress));
        canvas.drawText(text, 0, text.length(), x, y, paint);
        paint.setAlpha(alpha);
    }
}
