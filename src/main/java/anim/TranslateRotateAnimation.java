package anim;

import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Moves a view from (fromX, fromY) to (toX, toY), in pixels relative to its layout, while it
 * turns about its centre from fromDegrees to toDegrees.
 */
public class TranslateRotateAnimation extends Animation {

    private final float fromX;
    private final float toX;
    private final float fromY;
    private final float toY;
    private final float fromDegrees;
    private final float toDegrees;
    private float pivotX;
    private float pivotY;

    public TranslateRotateAnimation(float fromX, float toX, float fromY, float toY,
                                    float fromDegrees, float toDegrees) {
        this.fromX = fromX;
        this.toX = toX;
        this.fromY = fromY;
        this.toY = toY;
        this.fromDegrees = fromDegrees;
        this.toDegrees = toDegrees;
    }

    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
        pivotX = width / 2f;
        pivotY = height / 2f;
    }

    @Override
    protected void applyTransformation(float t, Transformation transformation) {
        final float dx = fromX + (toX - fromX) * t;
        final float dy = fromY + (toY - fromY) * t;
        final float degrees = fromDegrees + (toDegrees - fromDegrees) * t;
        final Matrix matrix = transformation.getMatrix();
        matrix.setRotate(degrees, pivotX, pivotY);
        matrix.postTranslate(dx, dy);
    }
}
