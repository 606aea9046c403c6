/*
 * Uploads a chat picture as a raw POST whose body is a small preview followed by the full picture,
 * both read from the picture directory. The constructor loads the preview once so getUrl can put
 * its byte length in the path. sendRequest then reads the full file, writes both parts in that
 * order and parses the JSON reply. The timestamp given at construction is exposed through
 * getTimestamp.
 */
package app.net.upload;

import android.content.Context;

import app.util.Logger;
import app.request.BaseRequest;
import app.request.JsonRequest;

import app.ui.widget.TimestampSource;

import com.velbetro.sayhi.AppConfig;
import com.velbetro.sayhi.ProtocolParser;
import com.velbetro.sayhi.ActivityHelper;

import common.utils.AppUtils;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;

import org.json.JSONObject;

public class SendPicRequest extends JsonRequest implements TimestampSource {

    /**
     * Preview bytes, empty when the small file can't be read. Because the length goes into the
     * URL, a value of 0 means no preview precedes the picture.
     */
    private byte[] headerBytes;
    private final String fileName;
    private final long timestamp;
    private final String senderId;
    private final String receiverId;
    private final boolean isHighRes;
    private final boolean isOriginal;
    private final Context context;

    public SendPicRequest(final Context context, final String senderId, final String receiverId, final String fileName, final long timestamp, final boolean isHighRes,final boolean isOriginal) {
        super(false, false);
        this.fileName = fileName;
        this.senderId = senderId;
        this.receiverId = receiverId;
        this.timestamp = timestamp;
        this.isHighRes = isHighRes;
        final String smallName = ProtocolParser.makeSmallPicName(fileName);// 发送 小图
        try {
            headerBytes = AppUtils.readFileFully(new File(new StringBuilder(
                    AppConfig.picDir).append(smallName).toString()));
        } catch (IOException e) {
            // no small picture: the upload sends none
            headerBytes = new byte[0];
        }
        this.isOriginal = isOriginal;
        this.context =context;
    }

    @Override
    public long getTimestamp() {
        return this.timestamp;
    }


    @Override

    protected String getUrl() {
        // The path has the shape spn/sender/session/receiver/file/timestamp/previewLength, e.g.
        // .../spn/7/<session>/9/a.jpg/123/2048. It gets /1 appended when isHighRes is set.
        final StringBuilder b = new StringBuilder(AppConfig.server("http://api.upload-host.example/")).append("spn/").append(senderId).append("/")
                .append(BaseRequest.sessionId).append("/").append(receiverId).append("/")
                .append(fileName).append("/").append(timestamp).append("/")
                .append(headerBytes.length);
        if (isHighRes) {
            b.append("/1");
        }

        // A receiver marked recent forces of=2 whatever isOriginal says. Otherwise of is 1 for
        // original and 0 for not.
        if (ActivityHelper.isRecentMarked(context,receiverId)) {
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
            urlConn = (HttpURLConnection) (AppUtils.toUrl(getUrl())).openConnection();

            urlConn.setInstanceFollowRedirects(true);
            urlConn.setDoInput(true);
            urlConn.setDoOutput(true);

            urlConn.setRequestMethod("POST");
            urlConn.setUseCaches(false);

            urlConn.setRequestProperty("User-Agent", "v8");
            urlConn.setRequestProperty("Content-Type", "raw");
            // Both limits are fifteen seconds, and a stall fails into the catch below.
            urlConn.setConnectTimeout(15000);
            urlConn.setReadTimeout(15000);
            // A missing full picture is not tolerated as the preview is: the read error is caught
            // below and null is returned.
            final byte[] b = AppUtils.readFileFully(new File(new StringBuilder(AppConfig.picDir).append(fileName).toString()));
            final BufferedOutputStream out = new BufferedOutputStream(urlConn.getOutputStream());
            // The preview goes first and the picture second, so the preview length in the URL
            // marks where the picture starts.
            out.write(headerBytes);
            out.write(b);
            out.close();

            final BufferedReader in = new BufferedReader(new InputStreamReader(urlConn.getInputStream()));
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
            // A reply that is not JSON throws, is logged, and yields null.
            return new JSONObject(response);
        } catch (final Exception e) {
            Logger.error("SendPicReq", "ERROR in SendPicReq!!!:", e);
        } finally {
            if (urlConn != null) {
                // Runs on success and failure alike, so the connection is released after the
                // return value is chosen.
                urlConn.disconnect();
            }
        }
        return null;

    }
}
