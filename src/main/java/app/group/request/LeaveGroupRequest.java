/*
 * Sends a leave call for a group. As in the kick call, the phone goes under "h" and the handle
 * under "gh".
 */
package app.group.request;

import app.request.JsonRequest;

import com.velbetro.sayhi.AppConfig;

public class LeaveGroupRequest extends JsonRequest{
	
	public LeaveGroupRequest(final String handle, final String groupId, final String phone) {
		super(true, true);
		client.putString("gt","lg");
		client.putString("gid", groupId);
		client.putString("h", phone);
		client.putString("gh",handle);
	}

	@Override
	protected String getUrl() {
		return new StringBuilder().append(AppConfig.siteUrl).append("group").toString();
	}
	
}
