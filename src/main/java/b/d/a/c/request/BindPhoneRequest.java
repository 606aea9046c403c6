package b.d.a.c.request;

import app.request.JsonRequest;
import com.velbetro.sayhi.AppConfig;

/** Binds a phone number to the account ("bph"); the longer form also sets a password and the language. */
public class BindPhoneRequest extends JsonRequest {

    public BindPhoneRequest(String hiNo, String area, String phone) {
        super(true, true);
        client.putString("gt", "bph");
        client.putString("h", hiNo);
        client.putString("a", area);
        client.putString("p", phone);
    }

    public BindPhoneRequest(String hiNo, String area, String phone, String password, String language) {
        super(true, true);
        client.putString("gt", "bph");
        client.putString("h", hiNo);
        client.putString("a", area);
        client.putString("p", phone);
        client.putString("d", password == null ? "" : password);
        client.putString("lan", language);
    }

    @Override
    protected String getUrl() {
        return AppConfig.siteUrl + "sop";
    }
}
