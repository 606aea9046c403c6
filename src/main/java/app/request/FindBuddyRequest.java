/*
 * Builds a list request to the "ft" endpoint carrying a timestamp, an initial-load flag and a
 * gender value, and turns each returned JSON item into a Buddy.
 */
package app.request;

import com.melrabex.chatroulette.structs.Buddy;
import com.velbetro.sayhi.AppConfig;

import org.json.JSONException;
import org.json.JSONObject;

public class FindBuddyRequest extends ListRequest {

	public FindBuddyRequest(final boolean initialLoad, final long timestamp, final int gender) {
		super(true);

		client.putLong("ts", timestamp);
		client.putBoolean("gt", initialLoad);
		client.putInt("ii", gender);

	}

	@Override
	protected String getUrl() {
		return AppConfig.siteUrl + "ft";
	}

	@Override
	protected Object parseItem(final JSONObject o) throws JSONException {
		return Buddy.fromJson(o);
	}
}
