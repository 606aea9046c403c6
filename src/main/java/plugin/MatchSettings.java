package plugin;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import core.AppConfig;

import net.Credentials;
import net.ServerInfo;

/**
 * The host user the plug-in was last launched for, stored so that the plug-in can open on its
 * own later (loadUser), the match game last played and whether the match hint was shown.
 */
public final class MatchSettings {

    /** The match game last played: 0 none, 1 aha, 2 aloha, 3 brain battle. */
    public static int currentMatch;

    private static final String PREFS = "moxi_user";

    private MatchSettings() {
    }

    public static void saveUser(Context context, String userId, int userType, String sessionToken, int userLevel,
                                String token, String address, String userName, String userProfile, int userFlags,
                                long loginTime) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                .putString("id", userId).putInt("type", userType).putString("session", sessionToken)
                .putInt("level", userLevel).putString("token", token).putString("address", address)
                .putString("name", userName).putString("profile", userProfile).putInt("flags", userFlags)
                .putLong("login", loginTime).apply();
    }

    /** Fills AppConfig from the stored user; false when none was stored. */
    public static boolean loadUser(Context context) {
        final SharedPreferences p = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        final String id = p.getString("id", null);
        if (id == null || id.length() == 0) {
            return false;
        }
        AppConfig.userId = id;
        AppConfig.userType = p.getInt("type", 0);
        AppConfig.sessionToken = p.getString("session", null);
        AppConfig.userLevel = p.getInt("level", 0);
        Credentials.token = p.getString("token", null);
        ServerInfo.address = p.getString("address", null);
        AppConfig.userName = p.getString("name", null);
        AppConfig.userProfile = p.getString("profile", null);
        AppConfig.userFlags = p.getInt("flags", 0);
        AppConfig.loginTime = p.getLong("login", 0);
        return true;
    }

    public static boolean needsMatchHint(Context context) {
        return !PreferenceManager.getDefaultSharedPreferences(context).getBoolean("moxi_match_hint", false);
    }

    public static void setMatchHintShown(Context context) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("moxi_match_hint", true).apply();
    }
}
