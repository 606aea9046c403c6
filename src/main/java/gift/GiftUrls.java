package gift;

import com.velbetro.sayhi.AppConfig;

/** Where gifts' files are served. */
public final class GiftUrls {
    private GiftUrls() {
    }

    /** The gift's full-screen animation. */
    public static String getAnimUrl(String giftName) {
        return AppConfig.siteUrl + "gift/anim/" + giftName + ".mp4";
    }
}
