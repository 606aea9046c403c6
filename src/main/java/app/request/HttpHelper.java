package app.request;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.UnknownHostException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The parameters of one request and its HTTP exchange: the put* values go out form-encoded (callers
 * URL-encode the values that need it) over HttpURLConnection, and the reply is read as JSON.
 */
public class HttpHelper {

    /** Name of the last failure ("UnknownHost" when the host did not resolve), read by the login's fallback. */
    public String token;

    private final StringBuilder params = new StringBuilder();

    public void put(String key, String value) {
        if (params.length() > 0) {
            params.append('&');
        }
        params.append(key).append('=').append(value);
    }

    public void putString(String key, String value) {
        put(key, value);
    }

    public void putInt(String key, int value) {
        put(key, String.valueOf(value));
    }

    public void putLong(String key, long value) {
        put(key, String.valueOf(value));
    }

    public void putFloat(String key, float value) {
        put(key, String.valueOf(value));
    }

    public void putBoolean(String key, boolean value) {
        put(key, value ? "1" : "0");
    }

    /** POSTs the parameters; null when the exchange failed (token says why). */
    public JSONObject postJson(String url, boolean encrypted) {
        try {
            return toObject(exchange(url, true, 15000), encrypted);
        } catch (Exception e) {
            token = failureName(e);
            return null;
        }
    }

    /**
     * POSTs the parameters with the given connect and read timeout in milliseconds (the login passes 8000
     * and 12000), trying once more after a failed exchange; an unknown host is thrown at once so that the
     * caller can turn to its fallback host.
     */
    public JSONObject postJsonWithRetry(String url, boolean encrypted, int timeoutMillis)
            throws IOException, JSONException {
        IOException last = null;
        for (int i = 0; i < 2; i++) {
            try {
                return toObject(exchange(url, true, timeoutMillis), encrypted);
            } catch (UnknownHostException e) {
                token = failureName(e);
                throw e;
            } catch (IOException e) {
                token = failureName(e);
                last = e;
            }
        }
        throw last;
    }

    /** GETs the URL with the parameters as its query (the event and list pulls); null on failure. */
    public JSONObject fetchJson(String url, boolean encrypted) {
        try {
            return toObject(exchange(url, false, 30000), encrypted);
        } catch (Exception e) {
            token = failureName(e);
            return null;
        }
    }

    public JSONObject getJsonObject(String url, boolean encrypted) {
        return fetchJson(url, encrypted);
    }

    /** A reply that is a JSON array, or the "d" array of a reply object. */
    public JSONArray getJsonArray(String url, boolean encrypted) throws IOException, JSONException {
        String text = decode(exchange(url, false, 30000), encrypted).trim();
        if (text.startsWith("[")) {
            return new JSONArray(text);
        }
        return new JSONObject(text).getJSONArray("d");
    }

    /** POSTs the parameters and drops the reply. */
    public void send(String url) throws IOException {
        exchange(url, true, 15000);
    }

    private String exchange(String url, boolean post, int timeoutMillis) throws IOException {
        String query = params.toString();
        if (!post && query.length() > 0) {
            url = url + (url.indexOf('?') < 0 ? "?" : "&") + query;
        }
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setConnectTimeout(timeoutMillis);
            conn.setReadTimeout(timeoutMillis);
            conn.setUseCaches(false);
            if (post) {
                byte[] body = query.getBytes("UTF-8");
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                conn.setFixedLengthStreamingMode(body.length);
                OutputStream out = conn.getOutputStream();
                out.write(body);
                out.close();
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) {
                bytes.write(buf, 0, n);
            }
            in.close();
            return bytes.toString("UTF-8");
        } finally {
            conn.disconnect();
        }
    }

    private static JSONObject toObject(String text, boolean encrypted) throws JSONException {
        return new JSONObject(decode(text, encrypted));
    }

    /** An encrypted request's reply may come RC4-encrypted under the session key instead of as plain JSON. */
    private static String decode(String text, boolean encrypted) {
        String t = text.trim();
        if (!encrypted || t.startsWith("{") || t.startsWith("[")) {
            return t;
        }
        return LoginReq.decryptPayload(t);
    }

    private static String failureName(Exception e) {
        if (e instanceof UnknownHostException) {
            return "UnknownHost";
        }
        return e.getClass().getSimpleName();
    }
}
