/*
 * Requests received gifts from "ggr" starting at the given offset, and builds each item into a
 * GiftReceived from its h, n, g, d, gt and ts fields.
 */
package app.request;

import com.melrabex.chatroulette.structs.GiftReceived;
import com.velbetro.sayhi.AppConfig;

import org.json.JSONException;
import org.json.JSONObject;

public class GiftReceivedRequest extends ListRequest {

    public GiftReceivedRequest(final int offset) {
        super(true);
        client.putInt("of", offset);
    }

    @Override
    protected String getUrl() {
        return AppConfig.siteUrl + "ggr";
    }

    @Override
    protected Object parseItem(JSONObject item) throws JSONException {
        // A missing or mistyped field throws JSONException for that item.
        return new GiftReceived(
                item.getString("h"),
                item.getString("n"),
                item.getInt("g"),
                item.getString("d"),
                item.getInt("gt"),
                item.getLong("ts"));
    }
}
