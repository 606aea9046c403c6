/*
 * Sends a "brr" operation to the "sop" endpoint, passing the current user's Hi id as "h".
 */
package app.request;

import com.velbetro.sayhi.AppConfig;

public class BrrRequest extends JsonRequest {

    /**
     * @param hiNo current user's Hi id
     */
    public BrrRequest(String hiNo) {
        super(true, true);
        client.putString("gt", "brr");
        client.putString("h", hiNo);
    }

    @Override
    protected String getUrl() {
        return AppConfig.siteUrl + "sop";
    }
}
