/*
 * Builds a paged, category-filtered nearby-group search posted to the "group" endpoint, and turns
 * each listed JSON item into a Group. A key returned by one successful call is kept in a static
 * field and sent with the next search, so every instance shares it and later searches depend on
 * earlier ones.
 */
package app.group.request;

import com.melrabex.chatroulette.structs.Group;
import com.melrabex.chatroulette.structs.MyLocation;
import com.velbetro.sayhi.AppConfig;

import app.request.ListRequest;
import app.util.UrlBuilder;
import app.util.Logger;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class GroupSearchNearbyRequest extends ListRequest{
	/**
	 * Starts at 0 and changes only when execute gets code 0 and the response holds "k".
	 */
	private static int keyValue;
	
	public GroupSearchNearbyRequest(final String myId, final int startPos, final String category, 
			final MyLocation myLocation) {
		super(true);
		client.putString("gt", "fgn");

		client.putInt("of", startPos);
		client.putInt("k", keyValue);
		client.putString("h", myId);
		client.putString("c", category);

		// The "lc" parameter is added only when a location is known.
		if (myLocation != null && !myLocation.isUnset()) {
			client.putString("lc", myLocation.toParamString());
		}
		client.putString("dmax", "0.45");
	}

	@Override
	protected String getUrl() {
		return UrlBuilder.concat(new StringBuilder(), AppConfig.siteUrl, "group");
	}

	@Override
	protected Object parseItem(JSONObject ev) throws JSONException {
		return Group.fromJson(ev);
	}

	@Override
	public int execute() {
		int returnCode = super.execute();
		if (returnCode == 0) {
			try {
				keyValue = response.getInt("k");
			} catch (Exception e) {
				Logger.error("GrpSerNearbyReq" ,"ERROR in grpSearchNearby", e);
			}
		}
		return returnCode;
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public ArrayList<Group> getItems() {
		return super.getItems();
	}
}
