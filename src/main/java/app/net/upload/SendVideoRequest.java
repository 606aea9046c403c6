/*
 * Uploads a video clip as a raw POST whose body is a generated thumbnail followed by the clip
 * bytes. Both come from one file in the recording directory, named by the part of fileName after
 * its first underscore plus "_v". The constructor builds the thumbnail once so getUrl can put its
 * byte length in the path. sendRequest reads the clip, writes thumbnail and clip in that order and
 * parses the JSON reply, returning null on any failure.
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

public class SendVideoRequest extends JsonRequest implements TimestampSource {
    /**
     * Thumbnail bytes; their count is the last path segment before the optional flags.
     */
    private final byte[] headerBytes;
    private final int length;
    private final long timestamp;
    private final String userId;
    private final String chatId;
    private final boolean isThumb;
    private final String fileName;
    private final boolean isOriginal;
    private final Context context;

    public SendVideoRequest(Context context, final String userId, final String chatId,
                            final int length, final long timestamp, final String fileName, final boolean isThumb,
                            final boolean isOriginal) {
        super(false, false);
        this.userId = userId;
        this.chatId = chatId;
        this.length = length;
        this.timestamp = timestamp;
        this.fileName = fileName;
        this.isThumb = isThumb;
        // the thumbnail of the clip itself, which sendRequest uploads from the same "_v" file
        headerBytes = AppUtils.generateThumbnail(
                fileName.substring(fileName.indexOf('_') + 1) + "_v", true);
        this.isOriginal = isOriginal;
        this.context = context;
    }

    @Override
    public long getTimestamp() {
        return this.timestamp;
    }

    @Override
    protected String getUrl() {
        // For example, .../sv/7/<session>/9/30/u7_clip/123/4096 for length 30 and a 4096-byte
        // thumbnail, then /1 if isThumb is set and the of query. The path keeps the full fileName,
        // prefix included.
        final StringBuilder b = new StringBuilder(AppConfig.server("http://api.upload-host.example/"))
                .append("sv/").append(userId)
                .append("/").append(BaseRequest.sessionId).append("/").append(chatId)
                .append("/").append(length).append("/").append(fileName)
                .append("/").append(timestamp).append("/")
                .append(headerBytes.length);

        if (isThumb) {
            b.append("/1");
        }

        // A chat marked recent forces of=2; otherwise of is 1 or 0 from isOriginal.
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
            urlConn.setDoOutput(true);
            urlConn.setRequestMethod("POST");
            urlConn.setUseCaches(false);
            urlConn.setRequestProperty("User-Agent", "v8");
            urlConn.setRequestProperty("Content-Type", "raw");
            urlConn.setDoInput(true);
            // Connect and read limits are sixty seconds each; a stall past that fails into the
            // catch below.
            urlConn.setConnectTimeout(60000);
            urlConn.setReadTimeout(60000);

            // The clip file drops everything up to the first underscore: "u7_clip" reads recDir +
            // "clip_v". With no underscore, indexOf gives -1 and the whole name is kept.
            final byte[] b = AppUtils.readFileFully(new File(new StringBuilder(
                    AppConfig.recDir)
                    .append(fileName.substring(fileName.indexOf('_') + 1))
                    .append("_v").toString()));
            final BufferedOutputStream out = new BufferedOutputStream(
                    urlConn.getOutputStream());
            // The thumbnail comes first, so its length in the URL marks where the clip starts.
            out.write(headerBytes);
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
            // Reply text that is not JSON throws and is logged, and null is returned.
            return new JSONObject(response);
        } catch (Exception e) {
            Logger.error("IRequest", "ERROR in SendVideoReq!!!:", e);
        } finally {
            if (urlConn != null) {
                urlConn.disconnect();
            }
        }
        return null;

    }

}
