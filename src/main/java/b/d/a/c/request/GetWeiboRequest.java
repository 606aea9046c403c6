package b.d.a.c.request;

import app.request.JsonRequest;
import com.velbetro.sayhi.AppConfig;

/** Reads a value the server keeps under a Weibo key ("gwb"); the value is in "d". */
public class GetWeiboRequest extends JsonRequest {

    public GetWeiboRequest(String key) {
        super(false, true);
        client.putString("gt", "gwb");
        client.putString("k", key);
    }

    @Override
    protected String getUrl() {
        return AppConfig.siteUrl + "sop";
    }
}
