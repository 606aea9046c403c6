package app.request;

import com.velbetro.sayhi.AppConfig;
import common.utils.AppUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Sends a report to a server that one user is abusing other users.
 */
public class ReportAbuseRequest extends JsonRequest {

    /**
     * Constructs a new report abusing request.
     *
     * @param hiNo my Hi number
     * @param abuser the Hi number of the abusive user
     * @param describeAction description of the offending action
     * @param explanation explanation why this was judged abusive
     */
    public ReportAbuseRequest(String hiNo, String abuser, String describeAction, String explanation) {
        super(true, true);

        try {
            client.putString("f", hiNo);
            client.putString("t", abuser);
            // Free-text fields are URL-encoded as UTF-8 before they are put; Hi numbers are sent
            // as they are.
            client.putString("d", URLEncoder.encode(describeAction, "UTF-8"));
            final String cc = AppUtils.getCountryCode();
            // The country code is optional. "lan" is omitted when AppUtils gives no code.
            if (cc!=null) {
                client.putString("lan", cc);
            }
            client.putString("wd", URLEncoder.encode(explanation, "UTF-8"));
        } catch (UnsupportedEncodingException ignore) {
        }
    }

    @Override
    protected String getUrl() {
        return AppConfig.siteUrl +"report_abuse" ;
    }
}
