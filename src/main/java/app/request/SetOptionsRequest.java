/*
 * Updates options through "sop" with action "ud", sending each name in gets paired with the
 * URL-encoded value at the same position in params.
 */
package app.request;

import com.velbetro.sayhi.AppConfig;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

public class SetOptionsRequest extends JsonRequest {
    public SetOptionsRequest(final String hino, final List<String> gets,
                             final List<String> params) throws UnsupportedEncodingException {
        super(true, true);

        client.putString("gt", "ud");
        client.putString("h", hino);
        // The loop runs over gets, so params needs at least as many entries; extra params are
        // ignored.
        final int count = gets.size();
        for (int n = 0; n < count; ++n) {
            client.putString(gets.get(n), URLEncoder.encode(params.get(n), "UTF-8"));
        }
    }

    @Override
    protected String getUrl() {
        return AppConfig.siteUrl + "sop";
    }
}
