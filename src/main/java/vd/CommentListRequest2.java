package vd;

import com.melrabex.chatroulette.request.JsonRequest;
import com.velbetro.sayhi.AppInfo;

import ee.ServerConfig;

import org.json.JSONObject;

import wd.Comment;

/**
 * A page of a message's comments, newest first ("bbs", gt "cl"): "ts" 0 from the newest, a time for
 * those older than it, minus a time for those newer.
 */
public class CommentListRequest2 extends JsonRequest<Comment> {

    public CommentListRequest2(String postId, long since) {
        super(true, true);
        request.put("gt", "cl");
        request.put("h", AppInfo.version);
        request.put("poid", postId);
        request.put("ts", since);
    }

    @Override
    protected Comment parse(JSONObject entry) throws Exception {
        return Comment.fromJson(entry);
    }

    @Override
    protected String getRequestURL() {
        return ServerConfig.baseUrl + "bbs";
    }
}
