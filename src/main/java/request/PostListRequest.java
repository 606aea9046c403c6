package request;

import com.melrabex.chatroulette.request.JsonRequest;
import com.velbetro.sayhi.AppInfo;

import ee.ServerConfig;

import model.Message3;

import org.json.JSONObject;

/**
 * A member's posts, newest first ("bbs", gt "mp"): "rh" the member's number (none: the signed-in
 * member's own), "ts" 0 from the newest or a time for those older than it.
 */
public class PostListRequest extends JsonRequest<Message3> {

    public PostListRequest(String hiNumber, long time) {
        super(true, true);
        request.put("gt", "mp");
        request.put("h", AppInfo.version);
        if (hiNumber != null && hiNumber.length() > 0) {
            request.put("rh", hiNumber.trim());
        }
        request.put("ts", time);
    }

    @Override
    protected Message3 parse(JSONObject entry) throws Exception {
        return Message3.fromJson(entry);
    }

    @Override
    protected String getRequestURL() {
        return ServerConfig.baseUrl + "bbs";
    }
}
