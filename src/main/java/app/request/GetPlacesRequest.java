/*
 * Builds a JSON request to "gp" whose parameters are put together as a query string and sent only
 * in encrypted form under "ed".
 */
package app.request;

import com.velbetro.sayhi.AppConfig;
import com.velbetro.sayhi.IMWrap;

public class GetPlacesRequest extends JsonRequest {
    public GetPlacesRequest(final String idList, final boolean allowRelocate,
                                                final boolean getInfo, final int sessId) {
        super(true, true);
        // Example with idList "7,9", allowRelocate true, getInfo true and sessId 3:
        // d=7,9&vts=<offset>&gt=a&h=0&pts=true&k=3.
        StringBuilder builder = new StringBuilder("d");
        builder.append("=").append(idList).append("&vts=").append(IMWrap.getInstance().getServerTimeOffset());
        builder.append("&").append("gt").append("=a");

        if (allowRelocate) {
            builder.append("&").append("h").append("=").append(0);
        }
        if (getInfo) {
            builder.append("&").append("pts").append("=true");
            // The session id goes out only when info is requested and it is positive; zero or a
            // negative id is dropped.
            if (sessId > 0) {
                builder.append("&").append("k").append("=").append(sessId);
            }
        }
        builder.toString();
        client.putString("ed", LoginReq.encryptPayload(builder.toString()));

    }

    @Override
    protected String getUrl() {
        return AppConfig.siteUrl + "gp";
    }
}
