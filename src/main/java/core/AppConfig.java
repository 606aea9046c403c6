package core;

import android.content.Context;
import android.preference.PreferenceManager;

import java.io.File;

/**
 * The signed-in user as the moxi plug-in and the match screens know it: copied from the host's
 * launch intent (or the stored copy, plugin.MatchSettings), and the points balance.
 */
public final class AppConfig {

    public static String userId;
    public static String sessionToken;
    public static String userName;
    public static String userProfile;
    public static int userType;
    public static int userLevel;
    public static int userFlags;
    public static long loginTime;
    public static int points;
    public static File cacheDir;

    private AppConfig() {
    }

    /** Adds (or with a negative amount takes) points and keeps the balance with its time. */
    public static void addPoints(Context context, int amount, long time) {
        points += amount;
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putInt("moxi_points", points).putLong("moxi_points_time", time).apply();
    }
}
