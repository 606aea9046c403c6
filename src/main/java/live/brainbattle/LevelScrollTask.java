package live.brainbattle;

/** Once the list is laid out, it scrolls to the last row (the next level) (action 0). */
final class LevelScrollTask implements Runnable {

    private final int action;
    private final LevelActivity activity;
    private final LevelActivity.LevelAdapter adapter;

    LevelScrollTask(int action, LevelActivity activity, LevelActivity.LevelAdapter adapter) {
        this.action = action;
        this.activity = activity;
        this.adapter = adapter;
    }

    @Override
    public void run() {
        if (action == 0 && !activity.isFinishing()) {
            LevelActivity.scrollToLast(activity, adapter);
        }
    }
}
