package bbs;

import android.os.Handler;
import android.os.Looper;

/** Run on the board's executor when its home comes back: has the home reload on the main thread. */
public final class ResumeTask implements Runnable {

    private final BoardHost host;

    public ResumeTask(BoardHost host) {
        this.host = host;
    }

    @Override
    public void run() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                host.loadConfig();
            }
        });
    }
}
