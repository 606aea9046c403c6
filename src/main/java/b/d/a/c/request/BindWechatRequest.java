package b.d.a.c.request;

import app.request.JsonRequest;
import com.velbetro.sayhi.AppConfig;

/** Binds a WeChat account ("bwc"); a first bind may answer bonus points in "d". */
public class BindWechatRequest extends JsonRequest {

    public BindWechatRequest(String hiNo, String id) {
        super(true, true);
        client.putString("gt", "bwc");
        client.putString("h", hiNo);
        client.putString("k", id);
    }

    @Override
    protected String getUrl() {
        return AppConfig.siteUrl + "sop";
    }
}
