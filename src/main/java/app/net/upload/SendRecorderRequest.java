/*
 * Uploads a recording file from the recording directory as the raw body of a POST, describing it
 * entirely in the URL path: user, session, chat, duration, file name and timestamp. getUrl also
 * adds an optional /1 flag and an of query value that depends on whether the chat is marked
 * recent. sendRequest reads the whole file, writes it, gathers the reply text and parses it as
 * JSON, returning null on any failure. No preview bytes or preview length precede the file.
 */
package app.net.upload;

import android.content.Context;

import app.util.Logger;
import app.request.BaseRequest;
import app.request.JsonRequest;

import app.ui.widget.TimestampSource;

import com.velbetro.sayhi.AppConfig;
import com.velbetro.sayhi.ActivityHelper;

import common.utils.AppUtils;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;

import org.json.JSONObject;

public class SendRecorderRequest extends JsonRequest implements TimestampSource {
    /**
     * Duration, placed in the path as given, with no range check.
     */
    private final int seconds;
    private final String fileName;
    private final long timestamp;
    private final String userId;
    private final String chatId;
    private final boolean isThumb;
    private final boolean isOriginal;
    private final Context context;

    public SendRecorderRequest(Context context, final String userId,
                               final String chatId, final int seconds, final String fileName, final long timestamp, final boolean isThumb,final boolean isOriginal) {
        super(false, false);
        this.context=context;
        this.userId = userId;
        this.fileName =fileName;
        this.chatId = chatId;
        this.seconds = seconds;
        this.timestamp = timestamp;
        this.isThumb = isThumb;
        this.isOriginal = isOriginal;
    }

    @Override
    protected String getUrl() {
        // For example, user 7, chat 9, 12 seconds, file r.amr and timestamp 123 give
        // .../sr/7/<session>/9/12/r.amr/123. Then /1 follows if isThumb is set, and then the of
        // query.
        final StringBuilder b = new StringBuilder(AppConfig.server("http://api.upload-host.example/"))
                .append("sr").append("/")
                .append(userId).append("/").append(BaseRequest.sessionId).append("/")
                .append(chatId).append("/").append(seconds).append("/")
                .append(fileName).append("/").append(timestamp);
        if (isThumb) {
            b.append("/1");
        }

        // A recent mark on the chat forces of=2 whatever isOriginal says; otherwise of is 1 or 0.
        if (ActivityHelper.isRecentMarked(context,chatId)) {
            b.append("?").append("of").append("=").append(2);
        }else {
            b.append("?").append("of").append("=").append(isOriginal ? 1 : 0);
        }

        return b.toString();
    }

    @Override
    protected JSONObject sendRequest() {
        HttpURLConnection urlConn = null;
        try {

            urlConn = (HttpURLConnection) (AppUtils.toUrl(getUrl()))
                    .openConnection();
            urlConn.setInstanceFollowRedirects(true);

            // Indicate that we want to write to the HTTP request body
            urlConn.setDoOutput(true);

            urlConn.setRequestMethod("POST");
            urlConn.setUseCaches(false);

            urlConn.setRequestProperty("User-Agent", "v8");
            urlConn.setRequestProperty("Content-Type", "raw");
            urlConn.setDoInput(true);
            // Connect and read limits are eight seconds each.
            urlConn.setConnectTimeout(8000);
            urlConn.setReadTimeout(8000);
            // The file name is appended directly to recDir, so recDir must end with a separator
            // for the path to resolve.
            final byte[] b = AppUtils.readFileFully(new File(new StringBuilder(
                    AppConfig.recDir).append(fileName).toString()));
            final BufferedOutputStream out = new BufferedOutputStream(
                    urlConn.getOutputStream());

            // The file is the entire body, and its byte length is not sent in the URL.
            out.write(b);
            out.close();

            final BufferedReader in = new BufferedReader(new InputStreamReader(
                    urlConn.getInputStream()));
            final StringBuilder sb = new StringBuilder();
            String line;

            while (null != (line = in.readLine())) {
                sb.append(line);
            }
            try {
                in.close();
            } catch (Exception e) {
            }
            final String response = sb.toString();
            // the URL is built once more; the result is not used
            getUrl();
            return new JSONObject(response);
        } catch (Exception e) {
            // Any failure, from reading the file to parsing the reply, is logged and leads to the
            // null below.
            Logger.error("IRequest", "ERROR in SendRecorderReq!!!:", e);
        } finally {
            if (urlConn != null) {
                urlConn.disconnect();
            }
        }
        return null;


    }

    @Override
    public long getTimestamp() {
        return this.timestamp;

    }

}
