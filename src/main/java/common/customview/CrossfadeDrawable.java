/*
 * A two-layer drawable that fades the second layer in or out over the first. When a fade ends, it
 * hands itself to BlinkRunnable on ServiceStub.executor, which reverses the direction and produces
 * a blink. reset() starts a 300 ms fade-in from alpha 0. draw() runs the state machine: state 0
 * records the start time, and state 1 interpolates currentAlpha and invalidates until the fade is
 * done.
 */
package common.customview;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.SystemClock;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import com.velbetro.sayhi.ServiceStub;

@SuppressWarnings("unused")
public class CrossfadeDrawable extends LayerDrawable {

  final Activity activity;


  // Animation states
  private static final int STATE_NONE = 0;
  private static final int STATE_PREPARED = 1;
  private static final int STATE_FINISHED = 2;

  private int duration;
  private long startTime;
  /**
   * Package-private so BlinkRunnable can flip the direction; currentAlpha is the second layer's
   * alpha for the current frame.
   */
  int fromAlpha, toAlpha, currentAlpha = 0;
  /**
   * Starting in FINISHED, draw shows only the first layer and schedules nothing until reset() is
   * called.
   */
  int state = 2;   // STATE_FINISHED

  private final Interpolator linearInterpolator = new LinearInterpolator();
  private Interpolator interpolator = linearInterpolator;


  public CrossfadeDrawable(Activity act, Drawable first, Drawable second) {
    super(new Drawable[]{first, second});
    activity = act;

  }

  @Override
  public void draw(Canvas canvas) {

    boolean done = false;

    switch (state) {
      case STATE_NONE:
        startTime = SystemClock.uptimeMillis();
        state = STATE_PREPARED;
        break;
      case STATE_PREPARED:
        if (startTime < 0) {
          done = true;
        } else {
          // With duration 300, 150 ms after the start gives 0.5, and a fade from 0 to 255 then
          // yields currentAlpha (int)127.5 = 127.
          float normalized =
              (float) (SystemClock.uptimeMillis() - startTime) / duration;
          done = normalized >= 1.0f;
          float t = Math.min(normalized, 1.0f);
          t = interpolator.getInterpolation(t);
          currentAlpha = (int) (fromAlpha + (toAlpha - fromAlpha) * t);
        }
        break;
      default:
        done = true;
        break;
    }


    int a = currentAlpha;
    // On a finished fade, the second layer is drawn fully only if the fade ended at 255; otherwise
    // only the first layer shows.
    if (done && state != STATE_FINISHED) {
      // Animation is done, schedule the next blink
      Drawable drawable = getDrawable(0);
      drawable.draw(canvas);

      if (a == 255) {
        drawable = getDrawable(1);
        drawable.draw(canvas);
      }
      ServiceStub.executor.execute(new BlinkRunnable(this));
    } else {

      Drawable drawable = getDrawable(0);
      drawable.draw(canvas);
      if (a > 0) {
        drawable = getDrawable(1);
        drawable.setAlpha(a);
        drawable.draw(canvas);
        // Full alpha is restored because the layer drawable would otherwise stay faded for any
        // later draw.
        drawable.setAlpha(255);
      }
      // Only an unfinished fade requests another frame; in the FINISHED state nothing more is
      // scheduled.
      if (!done) invalidateSelf();

    }
  }



  public void reset() {
    fromAlpha = 0;
    toAlpha = 255;
    currentAlpha = 0;
    duration = 300;
    state = STATE_NONE;
    this.interpolator = this.linearInterpolator;
    invalidateSelf();
  }




}
