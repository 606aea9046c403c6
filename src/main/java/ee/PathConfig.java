package ee;

import com.velbetro.sayhi.AppConfig;

/**
 * Where the board keeps its pictures (rootDir, with avatars and pictures in avatarDir and
 * pictureDir) and downloaded previews (cacheDir); MainActivity sets them at start.
 */
public final class PathConfig {

    public static String rootDir = AppConfig.picDir;
    public static String cacheDir = AppConfig.cacheDir;
    public static String avatarDir;
    public static String pictureDir;

    private PathConfig() {
    }
}
