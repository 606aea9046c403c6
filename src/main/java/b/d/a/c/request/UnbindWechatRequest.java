package b.d.a.c.request;

import app.request.JsonRequest;
import com.velbetro.sayhi.AppConfig;

/** Removes the WeChat binding of the account ("ubwc"). */
public class UnbindWechatRequest extends JsonRequest {

    public UnbindWechatRequest(String hiNo) {
        super(true, true);
        client.putString("gt", "ubwc");
        client.putString("h", hiNo);
    }

    @Override
    protected String getUrl() {
        return AppConfig.siteUrl + "sop";
    }
}
