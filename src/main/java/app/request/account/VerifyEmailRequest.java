package app.request.account;

import app.request.JsonRequest;

import com.velbetro.sayhi.AppConfig;

/**
 * Asks the server to send the account's verification message again.
 */
public class VerifyEmailRequest extends JsonRequest {

    /**
     * @param account the address or number to verify
     * @param step    the caller's second value, sent as "d"
     * @param hiNo    current user's Hi id
     */
    public VerifyEmailRequest(String account, String step, String hiNo) {
        super(true, true);
        client.putString("gt", "vem");
        client.putString("h", hiNo);
        client.putString("em", account);
        client.putString("d", step);
    }

    @Override
    protected String getUrl() {
        return AppConfig.siteUrl + "sop";
    }
}
