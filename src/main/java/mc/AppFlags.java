package mc;

import java.io.File;

/** Where the brain-battle screens keep fetched pictures: the app's cache folder. */
public final class AppFlags {

    public static File cacheDir = new File(com.velbetro.sayhi.AppConfig.cacheDir);

    private AppFlags() {
    }
}
