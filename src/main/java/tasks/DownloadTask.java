package tasks;

import java.io.File;

import common.utils.AppUtils;

/** Copies a cached file to its destination off the UI thread, then runs the follow-up. */
public final class DownloadTask implements Runnable {
    private final int action;
    private final File source;
    private final File target;
    private final Runnable then;

    public DownloadTask(int action, File source, File target, Runnable then) {
        this.action = action;
        this.source = source;
        this.target = target;
        this.then = then;
    }

    @Override
    public void run() {
        try {
            AppUtils.copyFile(source, target);
        } catch (Exception e) {
            // a missing cache file: nothing to share
            return;
        }
        then.run();
    }
}
