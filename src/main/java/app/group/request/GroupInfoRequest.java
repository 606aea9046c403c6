/*
 * Requests the caller's group list from the "group" path as a list request. parseItem turns each
 * reply item into a Group through Group.fromJson.
 */
package app.group.request;

import app.request.ListRequest;

import com.melrabex.chatroulette.structs.Group;
import com.velbetro.sayhi.AppConfig;

import org.json.JSONException;
import org.json.JSONObject;

public class GroupInfoRequest extends ListRequest{

	public GroupInfoRequest(String handle) {
		super(true);
		client.putString("gt","gmgl");
		client.putString("h", handle);
	}

	@Override
	protected String getUrl() {
		return new StringBuilder().append(AppConfig.siteUrl).append("group").toString();
	}

	@Override
	protected Object parseItem(JSONObject json) throws JSONException {
		return Group.fromJson(json);
	}

}
