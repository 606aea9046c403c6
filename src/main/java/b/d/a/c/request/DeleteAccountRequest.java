package b.d.a.c.request;

import app.request.JsonRequest;
import com.velbetro.sayhi.AppConfig;

/** Deletes the account after checking its password ("del_acc"). */
public class DeleteAccountRequest extends JsonRequest {

    public DeleteAccountRequest(android.content.Context context, String hiNo, String password) {
        super(true, true);
        client.putString("gt", "del_acc");
        client.putString("h", hiNo);
        client.putString("d", password);
    }

    @Override
    protected String getUrl() {
        return AppConfig.siteUrl + "sop";
    }
}
