/*
 * Fetches a list from "getnn", sending the current hiNo and server time offset only inside the
 * encrypted "ed" field, and maps each item to a Pair of its "t" and "n" strings.
 */
package app.request;

import android.util.Pair;

import com.velbetro.sayhi.AppConfig;
import com.velbetro.sayhi.IMWrap;
import com.velbetro.sayhi.ServiceStub;

import org.json.JSONException;
import org.json.JSONObject;

public class GetNicknameRequest extends ListRequest {

    public GetNicknameRequest() {
        super(true);
        final String hino = ServiceStub.hiNo;
        final long offset = IMWrap.getInstance().getServerTimeOffset();
        client.putString("ed", LoginReq.encryptPayload("h=" + hino
                + "&vts=" + offset));
    }

    @Override
    protected String getUrl() {
        return AppConfig.siteUrl + "getnn";
    }

    @Override
    protected Object parseItem(JSONObject item) throws JSONException {
        // getString throws JSONException when either key is missing, so such an item fails to
        // parse.
        final String type = item.getString("t");
        final String name = item.getString("n");
        return new Pair<>(type, name);
    }
}
