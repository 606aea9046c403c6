package bottleui;

import java.util.Random;

import com.rallemex.BottleActivity;

/**
 * Action 0: gives the sea's two bottle slots a place (percent of the width) and a time from which
 * they hold a bottle (now) where they have none yet, then tells the screen they are ready.
 */
public final class SlotInitTask implements Runnable {
    private final BottleActivity activity;
    private final int action;

    public SlotInitTask(BottleActivity activity, int action) {
        this.activity = activity;
        this.action = action;
    }

    @Override
    public void run() {
        if (action != 0) return;
        final Random random = new Random();
        final long now = System.currentTimeMillis();
        if (BottleActivity.readSlot1(activity)[0] == -1) {
            BottleActivity.writeSlot1(activity, place(random), now);
        }
        if (BottleActivity.readSlot2(activity)[0] == -1) {
            BottleActivity.writeSlot2(activity, place(random), now);
        }
        BottleActivity.readyTrigger.postValue(new Object());
    }

    /** A place for a bottle, 5 to 74 percent across. */
    public static int place(Random random) {
        return 5 + random.nextInt(70);
    }
}
