package bot;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import androidx.lifecycle.MutableLiveData;

/**
 * The own turn's timer: ticks the seconds left (15 down to 1) while the player is to move; when the time is up
 * it gives 99, and the screen lets the board play for the player. reset() stops it and gives 0.
 */
public class DominoAi {
    private static final int SECONDS = 15;
    private final MutableLiveData<Integer> timer = new MutableLiveData<>(0);
    private final Handler handler = new Handler(Looper.getMainLooper());
    private int left;
    private final Runnable tick = this::tick;

    private DominoAi() {
    }

    public static DominoAi get(Activity activity) {
        return new DominoAi();
    }

    public MutableLiveData<Integer> getTimer() {
        return timer;
    }

    public void start() {
        handler.removeCallbacks(tick);
        left = SECONDS;
        handler.postDelayed(tick, 1000);
    }

    private void tick() {
        left--;
        if (left <= 0) {
            timer.setValue(99);
            return;
        }
        // the warning sound plays for the last five seconds only
        if (left <= 5) {
            timer.setValue(left);
        }
        handler.postDelayed(tick, 1000);
    }

    public void reset() {
        handler.removeCallbacks(tick);
        timer.setValue(0);
    }
}
