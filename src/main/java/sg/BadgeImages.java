package sg;

import com.velbetro.sayhi.AppConfig;

/** Where the level badges are served: under the site's "badge/" folder ("10seconds/N" the badge of level N). */
public final class BadgeImages {

    public static String baseUrl = AppConfig.server(AppConfig.siteUrl) + "badge/";

    private BadgeImages() {
    }
}
