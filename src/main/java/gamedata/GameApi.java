package gamedata;

import com.velbetro.sayhi.AppConfig;
import com.velbetro.sayhi.Workers;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

import callback.ResultCallback;

/** Posts the game's requests (a JSON body) to the app's server and answers with the reply's code "r". */
public final class GameApi {

    private GameApi() {
    }

    /** The reply, or null when the server could not be reached. */
    public static JSONObject post(String url, JSONObject body) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(AppConfig.server(url)).openConnection();
            c.setConnectTimeout(10000);
            c.setReadTimeout(15000);
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json");
            try (OutputStream os = c.getOutputStream()) {
                os.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (InputStream in = c.getInputStream()) {
                byte[] b = new byte[4096];
                for (int n; (n = in.read(b)) > 0; ) {
                    out.write(b, 0, n);
                }
            }
            return new JSONObject(out.toString("UTF-8"));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /** Posts domino/op for the user on a worker thread; cb hears the code (-1 unreachable) and the reply. */
    static void call(String op, JSONObject body, ResultCallback cb) {
        Workers.executor.execute(() -> {
            JSONObject reply = post(AppConfig.siteUrl + "domino/" + op, body);
            if (cb != null) {
                cb.onUpdate(reply == null ? -1 : reply.optInt("r", -1), reply);
            }
        });
    }

    static JSONObject of(Object... kv) {
        JSONObject jo = new JSONObject();
        try {
            for (int i = 0; i + 1 < kv.length; i += 2) {
                jo.put((String) kv[i], kv[i + 1]);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jo;
    }
}
