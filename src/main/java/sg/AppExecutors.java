package sg;

import java.util.concurrent.ExecutorService;

/** Where the brain-battle screens run their loads (the app's executor), and the player's hearts. */
public final class AppExecutors {

    public static final ExecutorService executor = com.velbetro.sayhi.AppConfig.executor;
    /** The player's hearts (0-5, halves count) as the server last told them; full until it has. */
    public static volatile double hp = 5D;

    private AppExecutors() {
    }

    public static double getHp() {
        return hp;
    }
}
