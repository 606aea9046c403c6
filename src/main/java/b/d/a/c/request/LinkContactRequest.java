package b.d.a.c.request;

import app.request.JsonRequest;
import com.velbetro.sayhi.AppConfig;

/** Links the given buddies to the account's contacts ("lkc"); the reply carries the flags in "j". */
public class LinkContactRequest extends JsonRequest {

    public LinkContactRequest(String hiNo, String[] ids) {
        super(true, true);
        client.putString("gt", "lkc");
        client.putString("h", hiNo);
        client.putString("d", String.join(",", ids));
    }

    @Override
    protected String getUrl() {
        return AppConfig.siteUrl + "sop";
    }
}
