package app.request.account;

import app.request.JsonRequest;

import com.velbetro.sayhi.AppConfig;

/**
 * Binds an e-mail address to the signed-in account; the server mails a verification link to it.
 */
public class BindEmailRequest extends JsonRequest {

    /**
     * @param email the address to bind
     * @param extra the caller's second value, sent as "d"
     * @param hiNo  current user's Hi id
     */
    public BindEmailRequest(String email, String extra, String hiNo) {
        super(true, true);
        client.putString("gt", "bem");
        client.putString("h", hiNo);
        client.putString("em", email);
        client.putString("d", extra);
    }

    @Override
    protected String getUrl() {
        return AppConfig.siteUrl + "sop";
    }
}
