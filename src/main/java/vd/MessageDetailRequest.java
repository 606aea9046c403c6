package vd;

import com.melrabex.chatroulette.request.ApiRequest;
import com.velbetro.sayhi.AppInfo;

import ee.ServerConfig;

/** One board message by id ("bbs", gt "md"); the reply's "d" is the message, 1006 when it is gone. */
public class MessageDetailRequest extends ApiRequest {

    public MessageDetailRequest(String postId) {
        super(true, true);
        request.put("gt", "md");
        request.put("h", AppInfo.version);
        request.put("poid", postId);
    }

    @Override
    protected String getRequestURL() {
        return ServerConfig.baseUrl + "bbs";
    }
}
