/*
 * Requests history entries for a set of ids from "guh", sending them comma-joined inside an
 * encrypted "ed" field, and parses each result into a Buddy.
 */
package app.request;

import com.melrabex.chatroulette.structs.Buddy;
import com.velbetro.sayhi.AppConfig;
import com.velbetro.sayhi.IMWrap;

import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class GetUserHistoryRequest extends ListRequest {

    @SuppressWarnings("ObjectAllocationInLoop")
    public GetUserHistoryRequest(Set<String> idSet) {
        super(true);

        StringBuilder ids = new StringBuilder();

        int count = 0;
        final int size = idSet.size();

        // A comma follows every id but the last, in the set's iteration order; {a,b,c} gives
        // "a,b,c" and an empty set gives "".
        for (String s : idSet) {
            ids.append(s);
            count++;
            if (count != size) {
                ids.append(',');
            }
        }
        String idList = ids.toString();

        final long offset = IMWrap.getInstance().getServerTimeOffset();
        // The plain text before encryption is d=<ids>&vts=<offset>.
        client.putString("ed", LoginReq.encryptPayload("d=" + idList
                + "&vts=" + offset));
    }

    @Override
    protected String getUrl() {
        return AppConfig.siteUrl + "guh";
    }

    @Override
    protected Object parseItem(JSONObject o) throws JSONException {
        return Buddy.fromJson(o);
    }

}
