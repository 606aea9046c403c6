package b.d.a.c.request;

import app.request.JsonRequest;
import com.velbetro.sayhi.AppConfig;

/** Asks the server to send a password reset to the mail address or phone ("fpw"). */
public class ForgetPasswordRequest extends JsonRequest {

    public ForgetPasswordRequest(String account, boolean isPhone) {
        super(false, true);
        client.putString("gt", "fpw");
        client.putString("a", account);
        client.putString("t", isPhone ? "1" : "0");
    }

    @Override
    protected String getUrl() {
        return AppConfig.siteUrl + "sop";
    }
}
