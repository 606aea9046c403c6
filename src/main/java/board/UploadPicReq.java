package board;

import app.request.BaseRequest;
import app.request.JsonRequest;

import com.velbetro.sayhi.AppConfig;

import ee.ServerConfig;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

/**
 * Uploads a message's picture (JPEG bytes) to "bbsup/SESSION"; the reply's "ph" is the picture's id,
 * which the new message then names.
 */
public class UploadPicReq extends JsonRequest {

    private final byte[] bytes;

    public UploadPicReq(byte[] jpeg) {
        super(true, false);
        bytes = jpeg;
    }

    /** Sends the picture; the reply's code (0 done). */
    public int send() {
        return execute();
    }

    public String getPicId() {
        return response == null ? null : response.optString("ph", null);
    }

    @Override
    protected String getUrl() {
        return AppConfig.server(ServerConfig.baseUrl + "bbsup/" + BaseRequest.sessionId);
    }

    @Override
    protected JSONObject sendRequest() {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(getUrl()).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(30000);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "image/jpeg");
            conn.setFixedLengthStreamingMode(bytes.length);
            try (OutputStream out = conn.getOutputStream()) {
                out.write(bytes);
            }
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            try (InputStream in = conn.getInputStream()) {
                byte[] buf = new byte[4096];
                for (int n; (n = in.read(buf)) > 0; ) {
                    reply.write(buf, 0, n);
                }
            }
            return new JSONObject(reply.toString("UTF-8"));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (conn != null) conn.disconnect();
        }
    }
}
