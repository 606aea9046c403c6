/*
 * Builds a JSON request to "sop" with action "gmrr", the given number, the location's title,
 * address and info, and gender.
 */
package app.request;

import com.melrabex.chatroulette.structs.MyLocation;
import com.velbetro.sayhi.AppConfig;

import java.net.URLEncoder;

public class GetRoomsRequest extends JsonRequest {
    public GetRoomsRequest(final String no, final MyLocation location, final int gender) throws Exception {
        super(true, true);
        client.putString("gt", "gmrr");
        client.putString("h", no);
        // A missing location or blank title aborts construction with a plain Exception, so callers
        // must handle it.
        if (location == null || location.title == null || location.title.length() == 0) {
            throw new Exception();
        }
        client.putString("c", location.title);
        // Address and info are URL-encoded as UTF-8 and sent only when non-empty.
        if (location.address != null && location.address.length() > 0) {
            client.putString("a", URLEncoder.encode(location.address, "UTF-8"));
        }
        if (location.info != null && location.info.length() > 0) {
            client.putString("i", URLEncoder.encode(location.info, "UTF-8"));
        }
        client.putInt("g", gender);

    }

    @Override
    protected String getUrl() {
        return AppConfig.siteUrl + "sop";
    }
}
