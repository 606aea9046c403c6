/*
 * Sends one action on a group to the "group" path. The integer action goes under "k", along with
 * the group id and, under "nid", the group handle.
 */
package app.group.request;

import app.request.JsonRequest;

import com.velbetro.sayhi.AppConfig;

public class GroupActionRequest extends JsonRequest {

	public GroupActionRequest(String handle, String groupId, String groupHandle, int action) {
		super(true, true);
		client.putString("gt", "ga");
		client.putString("h", handle);
		client.putInt("k", action);
		client.putString("gid", groupId);
		client.putString("nid", groupHandle);
	}

	@Override
	protected String getUrl() {
		return new StringBuilder().append(AppConfig.siteUrl).append("group").toString();
	}
}
