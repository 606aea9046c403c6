/*
 * Posts a caller-supplied image byte array as a raw request body and returns the server's JSON
 * reply, also storing it in the inherited response field. getUrl builds the address from the user
 * key, the current session id and the photo type. sendRequest opens the connection with 30 second
 * connect and read timeouts, writes the bytes, then reads and parses the reply. Errors are logged
 * and return null.
 */
package app.net.upload;

import app.util.Logger;
import app.request.JsonRequest;
import app.request.BaseRequest;

import com.velbetro.sayhi.AppConfig;

import common.utils.AppUtils;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class UploadVerificationPhotoRequest extends JsonRequest {
    private final String userKey;
    private final byte[] imageData;
    private final String photoType;

    public UploadVerificationPhotoRequest(String key, byte[] bytes, String photoType) {
        super(false, false);
        userKey = key;
        imageData = bytes;
        this.photoType = photoType;
    }

    @Override
    protected String getUrl() {
        String configValue = AppConfig.blankValueA;
        // The path is uvp, userKey, the session id and photoType joined by slashes, so key abc
        // with type 1 gives uvp/abc/<sessionId>/1.
        final StringBuilder sb = new StringBuilder(AppConfig.server("http://j.service.example/"));
        sb.append("uvp");
        sb.append("/");
        sb.append(userKey);
        sb.append("/");
        sb.append(BaseRequest.sessionId);
        sb.append("/");
        sb.append(photoType);
        sb.toString();
        return sb.toString();
    }

    @Override
    protected JSONObject sendRequest() {
        try {
            HttpURLConnection conn = null;
            try {
                String path = getUrl();
                final URL url = AppUtils.toUrl(path);
                conn = (HttpURLConnection) url.openConnection();
                conn.setInstanceFollowRedirects(true);
                conn.setDoInput(true);
                conn.setDoOutput(true);
                conn.setRequestMethod("POST");
                conn.setUseCaches(false);
                conn.setRequestProperty("User-Agent", "v8");
                conn.setRequestProperty("Content-Type", "raw");
                // These timeouts are twice the 15 second values used by the other upload requests.
                conn.setConnectTimeout(30000);
                conn.setReadTimeout(30000);
                BufferedOutputStream bos = new BufferedOutputStream(conn.getOutputStream());
                bos.write(imageData);
                bos.close();

                final BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                final StringBuilder sb = new StringBuilder();
                String line;
                // readLine drops line breaks, so the reply lines are joined together before
                // parsing.
                while ((line = reader.readLine()) != null) {
                    sb.append(line);
                }
                try {
                    reader.close();
                } catch (Exception ignored) {
                }
                conn.disconnect();

                // The parsed reply is assigned to the inherited response field as well as
                // returned, so it stays on the request object.
                final JSONObject response = this.response = new JSONObject(sb.toString());

                return response;
            } catch (Exception e) {
                // Any exception from connecting, writing, reading or parsing, including a null
                // imageData, is logged and yields null.
                Logger.error("IRequest", "ERROR in UploadVerificationPhotoReq!!!:", e);
                return null;
            } finally {
                // Exceptions thrown by disconnect are swallowed here so they cannot replace the
                // method's result.
                try {
                    if (conn != null) {
                        conn.disconnect();
                    }
                } catch (Exception ignore) {
                }
            }
        } catch (Exception e) {
            Logger.error("IRequest", "ERROR in UploadVerificationPhotoReq!!!:", e);
            return null;
        }
    }
}
