package request;

import com.melrabex.chatroulette.request.JsonRequest;
import com.velbetro.sayhi.AppInfo;

import ee.ServerConfig;

import model.Message3;

import org.json.JSONObject;

/**
 * The signed-in member's comments, newest first ("bbs", gt "mc"), each with its message's id and
 * title; "ts" 0 from the newest or a time for those older than it.
 */
public class CommentListRequest extends JsonRequest<Message3> {

    public CommentListRequest(long time) {
        super(true, true);
        request.put("gt", "mc");
        request.put("h", AppInfo.version);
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
