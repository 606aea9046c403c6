/*
 * Uploads a byte array to the server in one raw POST and returns the server's JSON reply. The
 * constructor only stores the service type and the bytes. sendRequest builds the address through
 * getUrl, writes the bytes as the whole request body, then reads the reply text and parses it into
 * a JSONObject. Any failure on the way is logged and gives a null result, and the connection is
 * disconnected in every case.
 */
package app.net.upload;

import app.util.Logger;
import app.request.JsonRequest;
import app.request.BaseRequest;

import com.velbetro.sayhi.AppConfig;
import com.velbetro.sayhi.ServiceStub;

import common.utils.AppUtils;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class SendPicRequest2 extends JsonRequest {
    /**
     * Becomes the last path segment of the upload URL, appended as a plain number.
     */
    private int serviceType;
    private byte[] picData;

    public SendPicRequest2(final int type, byte[] data) {
        super(false, false);
        serviceType = type;
        picData = data;
    }

    @Override
    protected String getUrl() {
        String configValue = AppConfig.blankValueA;
        // hiNo, the session id and the service type are joined by slashes under the ssv path
        // before AppConfig.server is applied; with type 2 the address ends in
        // ssv/<hiNo>/<sessionId>/2.
        return AppConfig.server("http://j.service.example/ssv/"
                + ServiceStub.hiNo + "/"
                + BaseRequest.sessionId + "/"
                + serviceType);
    }

    @Override
    protected JSONObject sendRequest() {
        HttpURLConnection conn = null;
        try {
            final URL url = AppUtils.toUrl(getUrl());

            final int pSize = picData.length;
            conn = (HttpURLConnection) url.openConnection();
            conn.setInstanceFollowRedirects(true);
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setUseCaches(false);
            conn.setRequestProperty("User-Agent", "v8");
            conn.setRequestProperty("Content-Type", "raw");
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);

            // The body is the bytes alone with no framing, and closing the stream finishes the
            // request before the reply is read.
            final BufferedOutputStream out = new BufferedOutputStream(conn.getOutputStream());
            out.write(picData);
            out.close();


            final BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
            final StringBuilder sb = new StringBuilder();
            String line;
            // readLine drops line breaks, so a reply spread over several lines is joined into one
            // string before parsing.
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
            try {
                reader.close();
            } catch (Exception ignored) {
            }

            final String jString = sb.toString();

            getUrl();

            final JSONObject response = new JSONObject(jString);

            return response;

        } catch (Exception e) {
            // Any I/O or JSON parse error, including a null picData at the length read, is logged
            // and returns null instead of propagating.
            Logger.error("IRequest", "ERROR in SendPicReq!!!:", e);
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    @Override
    public long getTimestamp() {
        return 0;
    }
}
