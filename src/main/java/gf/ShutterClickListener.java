package gf;

import android.os.Handler;
import android.view.View;

/**
 * The shutter of the dynamic avatar: starts the countdown, unless one is running.
 */
public final class ShutterClickListener implements View.OnClickListener {

    private final int[] countDown;
    private final Handler handler;
    private final Runnable countThenCapture;

    public ShutterClickListener(int[] countDown, Handler handler, Runnable countThenCapture) {
        this.countDown = countDown;
        this.handler = handler;
        this.countThenCapture = countThenCapture;
    }

    @Override
    public void onClick(View v) {
        // A countdown at 3 hasn't started; -1 marks one used up, which the cleanup resets first.
        if (countDown[0] == 3) {
            handler.post(countThenCapture);
        }
    }
}
