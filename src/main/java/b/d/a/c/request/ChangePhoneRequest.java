package b.d.a.c.request;

import app.request.JsonRequest;
import com.velbetro.sayhi.AppConfig;

/** Moves the account from its bound phone to a new one ("chph"). */
public class ChangePhoneRequest extends JsonRequest {

    public ChangePhoneRequest(String hiNo, String oldPhone, String newPhone) {
        super(true, true);
        client.putString("gt", "chph");
        client.putString("h", hiNo);
        client.putString("o", oldPhone);
        client.putString("p", newPhone);
    }

    @Override
    protected String getUrl() {
        return AppConfig.siteUrl + "sop";
    }
}
