package board;

import com.melrabex.chatroulette.request.ApiRequest;
import com.velbetro.sayhi.AppInfo;

import ee.ServerConfig;

/** Deletes a picture the member uploaded for a message ("bbs", gt "dp", "ph" its id). */
public class DeletePicReq extends ApiRequest {

    public DeletePicReq(String pictureId) {
        super(true, true);
        request.put("gt", "dp");
        request.put("h", AppInfo.version);
        request.put("ph", pictureId);
    }

    @Override
    protected String getRequestURL() {
        return ServerConfig.baseUrl + "bbs";
    }
}
