package app.ads;

/**
 * Describes the size of an ad.
 */
@Deprecated
public final class AdSize {

    /**
     * Smart banner size (width -1, height -2).
     */
    public static final AdSize SMART_BANNER = new AdSize(-1, -2);

    /**
     * Banner ad size (320x50).
     */
    public static final AdSize BANNER = new AdSize(320, 50);

    /**
     * Medium rectangle ad size (300x250).
     */
    public static final AdSize MEDIUM_RECTANGLE = new AdSize(300, 250);

    /**
     * Full-size banner ad size (468x60).
     */
    public static final AdSize FULL_BANNER = new AdSize(468, 60);

    /**
     * Leaderboard ad size (728x90).
     */
    public static final AdSize LEADERBOARD = new AdSize(728, 90);

    /**
     * Wide skyscraper ad size (160x600).
     */
    public static final AdSize WIDE_SKYSCRAPER = new AdSize(160, 600);

    private final com.google.android.gms.ads.AdSize adSize;

    public AdSize(com.google.android.gms.ads.AdSize size) {
        adSize = size;
    }

    /**
     * Returns the width.
     */
    public final int getWidth() {
        return adSize.getWidth();
    }

    /**
     * Returns the height.
     */
    public final int getHeight() {
        return adSize.getHeight();
    }

    @Override
    public final boolean equals(Object other) {
        if (!(other instanceof AdSize)) {
            return false;
        }
        AdSize that = (AdSize) other;
        return this.adSize.equals(that.adSize);
    }

    @Override
    public final int hashCode() {
        return adSize.hashCode();
    }

    @Override
    public final String toString() {
        return adSize.toString();
    }

    private AdSize(int width, int height) {
        this(new com.google.android.gms.ads.AdSize(width, height));

    }


}
