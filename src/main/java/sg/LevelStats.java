package sg;

import java.util.concurrent.ExecutorService;

/**
 * The player's level (0-19, the host's user level the plug-in was given: core.AppConfig.userLevel) and the
 * stars won in it; the level screen's badge fetches run on the app's executor.
 */
public final class LevelStats {

    public static final ExecutorService executor = com.velbetro.sayhi.AppConfig.executor;
    /** Stars won in the current level. */
    public static int stars;

    private LevelStats() {
    }

    public static int getLevel() {
        return Math.max(0, Math.min(19, core.AppConfig.userLevel));
    }

    public static int getStars() {
        return stars;
    }

    /** The level as the player counts it, from 1. */
    public static String getDisplayLevel() {
        return String.valueOf(getLevel() + 1);
    }
}
