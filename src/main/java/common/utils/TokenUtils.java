package common.utils;

import android.content.Context;

/**
 * The push token the server last accepted for this install; "" until one was sent.
 */
public final class TokenUtils {

    private TokenUtils() {
    }

    public static String getToken(Context c) {
        return c.getSharedPreferences("push", Context.MODE_PRIVATE).getString("token", "");
    }

    public static void saveToken(Context c, String token) {
        c.getSharedPreferences("push", Context.MODE_PRIVATE).edit().putString("token", token).apply();
    }
}
