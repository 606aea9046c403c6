package mc;

import java.io.File;

/** Where the brain-battle screens keep fetched pictures (the app's cache folder), and their switches. */
public final class AppFlags {

    public static File cacheDir = new File(com.velbetro.sayhi.AppConfig.cacheDir);
    /** The brain-battle switches; bit 4 (set by nothing here) stops matches from starting. */
    public static long flags;

    private AppFlags() {
    }
}
