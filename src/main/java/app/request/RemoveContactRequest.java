/*
 * Asks the "sop" endpoint to remove contact toDelete for user hi. Only "gt" is sent as-is; h, d
 * and vts travel inside the "ed" value built by LoginReq.encryptPayload.
 */
package app.request;

import com.velbetro.sayhi.AppConfig;
import com.velbetro.sayhi.IMWrap;

public class RemoveContactRequest extends JsonRequest {

    public RemoveContactRequest(final String hi, final String toDelete)
    {
        super(true, true);
        client.putString("gt", "rm_contact");

        StringBuilder sb = new StringBuilder();
        sb.append("h").append("=").append(hi).append("&");
        sb.append("d").append("=").append(toDelete);
        sb.append("&");
        sb.append("vts").append("=").append(IMWrap.getInstance().getServerTimeOffset());
        client.putString("ed", LoginReq.encryptPayload(sb.toString()));
    }

    @Override
    protected String getUrl() {
        return AppConfig.siteUrl + "sop";
    }

}
