package config;

import java.util.Locale;

/** The region code that picks the game server. */
public final class Region {
    public static String code = Locale.getDefault().getCountry().toLowerCase(Locale.US);

    private Region() {
    }
}
