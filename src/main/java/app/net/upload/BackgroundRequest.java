/*
 * Sends a picture setting for a user in one of two modes, chosen by the constructor flag. In the
 * first mode, the constructor puts a command and an encrypted payload into the base request's
 * parameter map, and sendRequest hands off to the superclass, which posts to the site's "sop"
 * endpoint. In the second mode, sendRequest opens its own POST to a per-user path, writes the raw
 * bytes of the picture file as the body and parses the reply as JSON. getBackgroundUrl then
 * reports the picture's address for whichever mode was used.
 */
package app.net.upload;

import app.util.Logger;
import app.request.BaseRequest;
import app.request.JsonRequest;
import app.request.LoginReq;

import com.velbetro.sayhi.AppConfig;
import com.velbetro.sayhi.IMWrap;

import common.utils.AppUtils;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;

import org.json.JSONObject;

public class BackgroundRequest extends JsonRequest {

    private boolean isBackground;
    private final String url;
    private final String userId;
    private final File avatarFile;

    public BackgroundRequest(String userId, File avatarFileName, boolean isBackground, final String url) {
        // Both base-class flags follow the mode flag, so the direct-upload mode passes false for
        // each.
        super(isBackground, isBackground);
        this.userId = userId;
        this.avatarFile = avatarFileName;
        this.isBackground = isBackground;
        this.url = url;
        if (isBackground) {
            // Takes the text after the last slash, so "a/b/c.jpg" gives "c.jpg". A url with no
            // slash yields the whole string, because lastIndexOf returns -1 and the substring
            // starts at 0.
            final String f = url.substring(url.lastIndexOf("/") + 1);
            // request parameters sent by the base request
            client.put("gt", "set_bgp");
            // Builds h=<userId>&k=<name>&vts=<offset>. For example, user 42, name c.jpg and offset
            // 5 give h=42&k=c.jpg&vts=5, which is encrypted before being stored under "ed".
            StringBuilder b = new StringBuilder("h").append("=").append(userId).append("&")
                    .append("k").append("=")
                    .append(f)
                    .append("&vts=").append(IMWrap.getInstance().getServerTimeOffset());
            final String m = b.toString();

            client.put("ed", LoginReq.encryptPayload(m));
        }
    }

    @Override
    protected String getUrl() {
        // The first mode reuses the parameters set in the constructor. Otherwise the path carries
        // the user id and the shared session id, e.g. .../ubgp/profile/42/<session>.
        if (isBackground) {
            return AppConfig.siteUrl + "sop";
        } else {

            return new StringBuilder(AppConfig.server("http://api.upload-host.example/"))
                    .append("ubgp/profile/").
                            append(userId).append("/").append(BaseRequest.sessionId)
                    .toString();
        }
    }

    @Override
    protected JSONObject sendRequest() {
        try {
            // The direct branch below sends only the file bytes and none of the map parameters.
            if (isBackground) {
                return super.sendRequest();
            } else {
                HttpURLConnection urlConn = null;
                try {

                    urlConn = (HttpURLConnection) (AppUtils.toUrl(getUrl()))
                            .openConnection();
                    urlConn.setInstanceFollowRedirects(true);

                    // Indicate that we want to write to the HTTP request body
                    urlConn.setDoOutput(true);

                    urlConn.setDoInput(true);
                    urlConn.setRequestMethod("POST");
                    urlConn.setUseCaches(false);
                    urlConn.setRequestProperty("User-Agent", "v8");
                    urlConn.setRequestProperty("Content-Type", "raw");

                    // The whole file is read into memory before the body is opened. A read failure
                    // lands in the inner catch, and the method returns null.
                    final byte[] avatar = AppUtils.readFileFully(avatarFile);

                    final BufferedOutputStream out = new BufferedOutputStream(
                            urlConn.getOutputStream());
                    out.write(avatar);
                    out.close();

                    final BufferedReader in = new BufferedReader(
                            new InputStreamReader(urlConn.getInputStream()));
                    final StringBuilder sb = new StringBuilder();
                    String line = null;

                    // Lines are joined without their line breaks before JSON parsing.
                    while (null != (line = in.readLine())) {
                        sb.append(line);
                    }
                    try {
                        in.close();
                    } catch (final Exception e) {
                    }
                    final String response = sb.toString();
                    return new JSONObject(response);

                } catch (final Exception e) {
                    Logger.error("IRequest", "ERROR in UploadAvatarReq3!!!:", e);
                } finally {
                    if (urlConn != null) {
                        urlConn.disconnect();
                    }
                }
                // Reached only after an exception was logged, so callers get null instead of an
                // exception.
                return null;
            }
        } catch (final Exception e) {
            Logger.error("IRequest", "ERROR in UpAvatarReq3!!!:", e);
        }
        return null;

    }

    public String getBackgroundUrl() {
        try {
            // The first mode returns the constructor's url unchanged. Otherwise the "plk" value
            // from the inherited response is appended to the storage address. Any failure, such as
            // no reply or a missing key, yields an empty string.
            if (isBackground) {
                return url;
            }
            return AppConfig.server("http://s3.cn-north-1.amazonaws.com.cn/urpo/" + response.getString("plk"));
        } catch (Exception e) {
            return "";
        }
    }
}
