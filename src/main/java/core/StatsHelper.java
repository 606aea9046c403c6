package core;

import android.content.Context;
import android.preference.PreferenceManager;

/** Counts how often the user opened the match screen (kept in the default preferences, "match_opened"). */
public final class StatsHelper {

    public StatsHelper(Context context) {
        final android.content.SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(context);
        p.edit().putInt("match_opened", p.getInt("match_opened", 0) + 1).apply();
    }
}
