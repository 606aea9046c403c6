/*
 * Builds a list request to the "wcmo" endpoint with gender, the given hiNo, country and a paging
 * offset, and parses each returned JSON item into a Buddy.
 */
package app.request;

import com.melrabex.chatroulette.structs.Buddy;
import com.velbetro.sayhi.AppConfig;

import org.json.JSONException;
import org.json.JSONObject;

public class GetCandidatesRequest extends ListRequest {

    public GetCandidatesRequest(final String hiNo, final int gender, final String country, final int nextIndex) {
        super(false);
        client.putInt("g", gender);
        client.putString("h", hiNo);
        client.putString("c", country);
        // The caller's nextIndex is sent unchanged as "of".
        client.putInt("of", nextIndex);
    }

    @Override
    protected String getUrl() {
        return AppConfig.siteUrl + "wcmo";
    }

    @Override
    protected Object parseItem(final JSONObject o) throws JSONException {
        return Buddy.fromJson(o);
    }

}
