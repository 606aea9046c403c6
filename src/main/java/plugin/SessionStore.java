package plugin;

import android.content.Context;
import android.preference.PreferenceManager;

/** Keeps the id of the user the plug-in was last launched for. */
public final class SessionStore {

    private SessionStore() {
    }

    public static void save(Context context, String userId) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("moxi_user", userId).apply();
    }

    public static String load(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString("moxi_user", null);
    }
}
