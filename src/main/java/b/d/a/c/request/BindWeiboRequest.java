package b.d.a.c.request;

import app.request.JsonRequest;
import com.velbetro.sayhi.AppConfig;

/** Binds a Weibo account ("bwb"); a first bind may answer bonus points in "d". */
public class BindWeiboRequest extends JsonRequest {

    public BindWeiboRequest(String hiNo, String id, String link, String avatar) {
        super(true, true);
        client.putString("gt", "bwb");
        client.putString("h", hiNo);
        client.putString("k", id);
        client.putString("lk", link);
        client.putString("img", avatar);
    }

    @Override
    protected String getUrl() {
        return AppConfig.siteUrl + "sop";
    }
}
