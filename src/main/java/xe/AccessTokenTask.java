package xe;

import com.twitter.sdk.android.core.TwitterCore;
import com.velbetro.sayhi.AppConfig;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Trades the code of the Twitter OAuth 2 redirect for an access token, reads the user it belongs
 * to, and makes that the active Twitter session for the login screen to use. Any failure leaves
 * no session, as a cancelled sign-in.
 */
public class AccessTokenTask implements Runnable {
    private final String code;
    private final String codeVerifier;

    public AccessTokenTask(String code, String codeVerifier) {
        this.code = code;
        this.codeVerifier = codeVerifier;
    }

    @Override
    public void run() {
        try {
            final String form = "grant_type=authorization_code&client_id=YOUR_CLIENT_ID"
                    + "&redirect_uri=" + URLEncoder.encode("twittersdk://", "UTF-8")
                    + "&code=" + URLEncoder.encode(code, "UTF-8")
                    + "&code_verifier=" + codeVerifier;
            final JSONObject token = new JSONObject(call(AppConfig.server("https://api.twitter.com/2/oauth2/token"), form, null));
            final String accessToken = token.getString("access_token");
            final JSONObject me = new JSONObject(call(AppConfig.server("https://api.twitter.com/2/users/me"), null, accessToken))
                    .getJSONObject("data");
            TwitterCore.signInAs(Long.parseLong(me.getString("id")), me.optString("username", ""), accessToken, "");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** POSTs the form (or GETs with a bearer token) and returns the body. */
    private static String call(String url, String form, String bearer) throws Exception {
        final HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setConnectTimeout(15000);
        c.setReadTimeout(15000);
        if (bearer != null) c.setRequestProperty("Authorization", "Bearer " + bearer);
        if (form != null) {
            c.setDoOutput(true);
            c.setRequestMethod("POST");
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream os = c.getOutputStream()) {
                os.write(form.getBytes("UTF-8"));
            }
        }
        try (InputStream in = c.getInputStream()) {
            final ByteArrayOutputStream bo = new ByteArrayOutputStream();
            final byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) bo.write(buf, 0, n);
            return bo.toString("UTF-8");
        } finally {
            c.disconnect();
        }
    }
}
