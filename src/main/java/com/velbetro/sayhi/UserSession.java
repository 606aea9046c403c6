package com.velbetro.sayhi;

import android.app.Activity;

import com.melrabex.chatroulette.structs.MyLocation;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The signed-in user as the info-post screens ask for it (IMWrap holds it), and the place search
 * near a picked point.
 */
public final class UserSession {

    private static final UserSession INSTANCE = new UserSession();

    private UserSession() {
    }

    public static UserSession getInstance() {
        return INSTANCE;
    }

    public static String getMyId() {
        return IMWrap.getInstance().getMyId();
    }

    public static String getMyUserId() {
        return getMyId();
    }

    public static String getCurrentUserId() {
        return getMyId();
    }

    public static MyLocation getMyLocation() {
        return IMWrap.getInstance().getMyLocation();
    }

    public static MyLocation getLastLocation() {
        return getMyLocation();
    }

    /**
     * Asks the place search for the places around (lat, lon), a further page when pageToken is
     * set; the callback gets the JSON text off the UI thread, with a waiting dialog shown meanwhile.
     */
    public static void searchPlaces(final Activity activity, final double lat, final double lon,
                                    final String pageToken, final PlacesCallback callback) {
        ActivityHelper.showWaitingDialog(activity, R.string.please_wait);
        AppConfig.executor.execute(() -> {
            try {
                String url = AppConfig.server("https://maps.googleapis.com/maps/api/place/nearbysearch/json")
                        + "?location=" + lat + "," + lon + "&radius=1000";
                if (pageToken != null && pageToken.length() > 0) {
                    url += "&pagetoken=" + java.net.URLEncoder.encode(pageToken, "UTF-8");
                }
                final HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
                c.setConnectTimeout(15000);
                c.setReadTimeout(15000);
                if (c.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    callback.onPlacesLoaded(c.getResponseCode(), null);
                    return;
                }
                final ByteArrayOutputStream out = new ByteArrayOutputStream();
                try (InputStream in = c.getInputStream()) {
                    final byte[] buf = new byte[4096];
                    for (int n; (n = in.read(buf)) > 0; ) {
                        out.write(buf, 0, n);
                    }
                }
                callback.onPlacesLoaded(0, out.toString("UTF-8"));
            } catch (Exception e) {
                callback.onPlacesLoaded(-1, null);
            }
        });
    }
}
