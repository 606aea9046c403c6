/*
 * Wraps a single drawable and follows the view's state set. It dims the drawable with a light-gray
 * lighting filter while enabled and pressed, and fades it to alpha 100 while disabled.
 */
package common.customview;

import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;

public class PressStateDrawable extends LayerDrawable {
  /**
   * The lighting filter multiplies each channel by LTGRAY's 0xCC, about 80%, then adds 1.
   */
  protected ColorFilter pressedFilter = new LightingColorFilter(
      Color.LTGRAY, 1);
  protected int disabledAlpha = 100;

  public PressStateDrawable(Drawable d) {
    super(new Drawable[]{d});
  }

  @Override
  protected boolean onStateChange(int[] states) {
    boolean enabled = false;
    boolean pressed = false;

    for (int state : states) {
      if (state == android.R.attr.state_enabled) enabled = true;
      else if (state == android.R.attr.state_pressed) pressed = true;
    }

    // Alpha is reset first so a disabled fade does not carry over into an enabled state.
    setAlpha(255);
    if (enabled && pressed) {
      setColorFilter(pressedFilter);
    } else if (!enabled) {
      setColorFilter(null);
      setAlpha(disabledAlpha);
    } else {
      setColorFilter(null);
    }

    invalidateSelf();
    return super.onStateChange(states);
  }

  @Override
  public boolean isStateful() {
    // Returning true makes views deliver state changes; without it, onStateChange would never run.
    return true;
  }


}
