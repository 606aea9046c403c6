package vd;

import com.melrabex.chatroulette.request.JsonRequest;
import com.velbetro.sayhi.AppInfo;

import ee.ServerConfig;

import org.json.JSONObject;

import wd.Message2;

/**
 * One page of a board's messages near the member ("bbs", gt "ml"): board "t", "of" 0 for the newest,
 * a time for those older than it, or minus a time for those newer; "fp" the first page, "sc" the
 * member's city only (else the country), "ig" the gender wanted (-1 any).
 */
public class MessageListRequest extends JsonRequest<Message2> {

    public MessageListRequest(int type, long offset, boolean firstPage, boolean sameCity, int gender) {
        super(true, true);
        request.put("gt", "ml");
        request.put("h", AppInfo.version);
        request.put("t", type);
        request.put("of", offset);
        request.put("fp", firstPage ? 1 : 0);
        request.put("sc", sameCity ? 1 : 0);
        request.put("ig", gender);
    }

    @Override
    protected Message2 parse(JSONObject entry) throws Exception {
        return Message2.fromJson(entry);
    }

    @Override
    protected String getRequestURL() {
        return ServerConfig.baseUrl + "bbs";
    }
}
