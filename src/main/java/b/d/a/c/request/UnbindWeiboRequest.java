package b.d.a.c.request;

import app.request.JsonRequest;
import com.velbetro.sayhi.AppConfig;

/** Removes the Weibo binding of the account ("ubwb"). */
public class UnbindWeiboRequest extends JsonRequest {

    public UnbindWeiboRequest(String hiNo) {
        super(true, true);
        client.putString("gt", "ubwb");
        client.putString("h", hiNo);
    }

    @Override
    protected String getUrl() {
        return AppConfig.siteUrl + "sop";
    }
}
