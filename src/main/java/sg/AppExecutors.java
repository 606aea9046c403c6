package sg;

import java.util.concurrent.ExecutorService;

/** Where the brain-battle screens run their loads: the app's executor. */
public final class AppExecutors {

    public static final ExecutorService executor = com.velbetro.sayhi.AppConfig.executor;

    private AppExecutors() {
    }
}
