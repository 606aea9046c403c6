package common.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * The id this installation sends with its logins, made once and kept in the "rxs" preferences.
 */
public class ClientInfo {
    public static synchronized String getClientId(Context context) {
        final SharedPreferences prefs = context.getSharedPreferences("rxs", Context.MODE_PRIVATE);
        String id = prefs.getString("clientId", null);
        if (id == null || id.length() == 0) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString("clientId", id).apply();
        }
        return id;
    }
}
