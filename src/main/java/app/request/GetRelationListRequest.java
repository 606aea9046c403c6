/*
 * Builds a list request to "grl" with tc as the "of" offset, gender and country, and parses each
 * returned JSON item into a Buddy.
 */
package app.request;

import com.melrabex.chatroulette.structs.Buddy;
import com.velbetro.sayhi.AppConfig;

import org.json.JSONException;
import org.json.JSONObject;

public class GetRelationListRequest extends ListRequest {

	public GetRelationListRequest(final int tc, final int gender, final String country) {
		super(false);
		client.putInt("of", tc);
		client.putInt("g", gender);
		client.putString("c", country);
	}

	@Override
	protected String getUrl() {
		return AppConfig.siteUrl + "grl";
	}

	@Override
	protected Object parseItem(final JSONObject o) throws JSONException {
		return Buddy.fromJson(o);
	}

}
