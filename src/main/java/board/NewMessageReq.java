package board;

import com.melrabex.chatroulette.request.ApiRequest;
import com.melrabex.chatroulette.structs.MyLocation;
import com.velbetro.sayhi.AppInfo;

import ee.ServerConfig;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * A new board message ("bbs", gt "np"): board "t", title "ttl", text "ctt", picture id "ph", place
 * "lc" (longitude,latitude). The reply carries its id "poid" and, where it cost points, the points
 * left "pts".
 */
public class NewMessageReq extends ApiRequest {

    private static String lastId;

    public NewMessageReq(int type, String title, String content, String picture, MyLocation location) {
        super(true, true);
        try {
            request.put("gt", "np");
            request.put("h", AppInfo.version);
            request.put("t", type);
            request.put("ttl", URLEncoder.encode(title, "UTF-8"));
            request.put("ctt", URLEncoder.encode(content, "UTF-8"));
            if (picture != null && picture.length() > 0) request.put("ph", picture);
            if (location != null) request.put("lc", location.longitude + "," + location.latitude);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getJSONResult() {
        int r = super.getJSONResult();
        if (r == 0) {
            lastId = response.optString("poid", null);
        }
        return r;
    }

    /** The id of the last message this app posted. */
    public static String lastMessageId() {
        return lastId;
    }

    @Override
    protected String getRequestURL() {
        return ServerConfig.baseUrl + "bbs";
    }
}
