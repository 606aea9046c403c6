package ee;

import com.velbetro.sayhi.AppConfig;

/** Where the board keeps its pictures (rootDir) and downloaded previews (cacheDir). */
public final class PathConfig {

    public static String rootDir = AppConfig.picDir;
    public static String cacheDir = AppConfig.cacheDir;

    private PathConfig() {
    }
}
