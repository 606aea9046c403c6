package b.d.a.c.request;

import app.request.JsonRequest;
import com.velbetro.sayhi.AppConfig;

/** Sets a new password for an account with the code sent to it ("rpw"). */
public class ChangePasswordRequest extends JsonRequest {

    public ChangePasswordRequest(String account, String password, String captcha) {
        super(false, true);
        client.putString("gt", "rpw");
        client.putString("a", account);
        client.putString("k", password);
        client.putString("c", captcha);
    }

    @Override
    protected String getUrl() {
        return AppConfig.siteUrl + "sop";
    }
}
